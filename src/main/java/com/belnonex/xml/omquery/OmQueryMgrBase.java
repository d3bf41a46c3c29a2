/*
 * Evaluates XPath expressions against om Nodes and returns a boolean, a node iterator, a number or
 * a string. Each result kind has three overloads. The two shorter ones fill in a null prefix map,
 * position 1, size 1 and a fresh MyVariableMgr, then call the full one. The full overload parses
 * the expression text with a MyNode holding the namespace prefix map, lets the variable manager
 * evaluate its variables against the queried node, and then evaluates the parsed expression. The
 * expression is parsed again on every call, and the nametbl name table supplies the empty prefix
 * map whenever no map is given.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.expr.BooleanExpr;
import com.jclark.xsl.expr.ExprContext;
import com.jclark.xsl.expr.ExprParser;
import com.jclark.xsl.expr.ExtensionContext;
import com.jclark.xsl.expr.NodeSetExpr;
import com.jclark.xsl.expr.NumberExpr;
import com.jclark.xsl.expr.StringExpr;
import com.jclark.xsl.expr.StringVariant;
import com.jclark.xsl.expr.VariableSet;
import com.jclark.xsl.expr.Variant;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.NameTableImpl;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.tr.LoadContext;

import java.net.URL;

/**
 * Declared abstract although it has no abstract methods, so it cannot be created directly;
 * subclasses reach the query methods through protected access.
 */
abstract class OmQueryMgrBase
{
  //## querying
  /**
   * Evaluate a BooleanExpr in the given node and return the boolean
   * result. The ExprContext provides the current node, the context
   * position and size, and the variable manager (cf. MyExprContext
   * class below).
   */
  protected boolean getBooleanWithXPath( Node node, String xpath_expr)
    throws XSLException
  {
    // A null prefix map makes the full overload use the empty map from nametbl, so the expression
    // sees no prefix bindings.
    return getBooleanWithXPath( node, xpath_expr, null, 1, 1, new MyVariableMgr());
  }

  protected boolean getBooleanWithXPath( Node node, String xpath_expr, 
					 NamespacePrefixMap nspm)
    throws XSLException
  {
    return getBooleanWithXPath( node, xpath_expr, nspm, 1, 1,
				new MyVariableMgr());
  }

  /**
   * Callers can pass their own position and size, which the expression reads back through
   * position() and last(); the manager's VariableSet decides which variables the parser accepts.
   */
  protected boolean getBooleanWithXPath( Node node, String xpath_expr, 
					 NamespacePrefixMap nspm,
					 int position, int size,
					 VariableMgr var)
    throws XSLException
  {
    // The MyNode serves only as the parser's source of prefix bindings; the node being queried is
    // a separate argument used at evaluation.
    MyNode arg_node= null;
    if (nspm != null) {
      arg_node= new MyNode( nspm);
    } else {
      arg_node= new MyNode( nametbl);
    }
    BooleanExpr bool_expr_node= 
      ExprParser.parseBooleanExpr( arg_node, xpath_expr, var.getVariableSet());
    // Variables are evaluated against the queried node before the expression runs, so their values
    // are in place for later lookups; with MyVariableMgr this reaches a MyVariableSet whose eval
    // does nothing.
    var.eval( node, new MyExprContext( node, position, size, var));
    // A second, fresh context is built for evaluation, carrying the same node, position, size and
    // manager as the one passed to var.eval.
    return bool_expr_node.eval( node, 
				  new MyExprContext( node, position, size, var));
  }

  /**
   * return the name table used in this evaluation
   */
  NameTable getNameTable()
  {
    return nametbl;
  }

  /**
   * Evaluates a NodeSetExpr in the given node and return a
   * NodeIterator over all selected nodes.
   */
  protected NodeIterator getNodesWithXPath( Node node, String xpath_expr)
    throws XSLException
  {
    return getNodesWithXPath( node, xpath_expr, null, 1, 1, new MyVariableMgr());
  }

  protected NodeIterator getNodesWithXPath( Node node, String xpath_expr,
					    NamespacePrefixMap nspm)
    throws XSLException
  {
    return getNodesWithXPath( node, xpath_expr, nspm, 1, 1, new MyVariableMgr());
  }

  protected NodeIterator getNodesWithXPath( Node node, String xpath_expr,
					    NamespacePrefixMap nspm,
					    int position, int size,
					    VariableMgr var)
    throws XSLException
  {
    MyNode arg_node= null;
    if (nspm != null) {
      arg_node= new MyNode( nspm);
    } else {
      arg_node= new MyNode( nametbl);
    }
    NodeSetExpr node_set_expr_node= 
      ExprParser.parseNodeSetExpr( arg_node, xpath_expr, var.getVariableSet());
    // Same order as the boolean case: variables first, then the node-set expression, which returns
    // its iterator without copying it here.
    var.eval( node, new MyExprContext( node, position, size, var));
    return node_set_expr_node.eval( node,
				  new MyExprContext( node, position, size, var));
  }

  /**
   * Evaluates the expression as a double (number) in the given node
   * and return the result.
   */
  protected double getNumberWithXPath( Node node, String xpath_expr)
    throws XSLException
  {
    return getNumberWithXPath( node, xpath_expr, null, 1, 1, new MyVariableMgr());
  }

  protected double getNumberWithXPath( Node node, String xpath_expr,
				       NamespacePrefixMap nspm)
    throws XSLException
  {
    return getNumberWithXPath( node, xpath_expr, nspm, 1, 1, new MyVariableMgr());
  }

  protected double getNumberWithXPath( Node node, String xpath_expr,
				       NamespacePrefixMap nspm,
				       int position, int size,
				       VariableMgr var)
    throws XSLException
  {
    MyNode arg_node= null;
    if (nspm != null) {
      arg_node= new MyNode( nspm);
    } else {
      arg_node= new MyNode( nametbl);
    }
    NumberExpr double_expr_node= 
      ExprParser.parseNumberExpr( arg_node, xpath_expr, var.getVariableSet());
    var.eval( node, new MyExprContext( node, position, size, var));
    // The result is the double produced by the parsed expression.
    return double_expr_node.eval( node, new MyExprContext( node, position, size, var));
  }

  /**
   * Evaluates the expression as a String in the given node and return
   * the result.
   */
  protected String getStringWithXPath( Node node, String xpath_expr)
    throws XSLException
  {
    return getStringWithXPath( node, xpath_expr, null, 1, 1, new MyVariableMgr());
  }

  protected String getStringWithXPath( Node node, String xpath_expr,
				       NamespacePrefixMap nspm)
    throws XSLException
  {
    return getStringWithXPath( node, xpath_expr, nspm, 1, 1, new MyVariableMgr());
  }

  protected String getStringWithXPath( Node node, String xpath_expr,
				       NamespacePrefixMap nspm,
				       int position, int size,
				       VariableMgr var)
    throws XSLException
  {
    MyNode arg_node= null;
    if (nspm != null) {
      arg_node= new MyNode( nspm);
    } else {
      arg_node= new MyNode( nametbl);
    }
    StringExpr string_expr_node= 
      ExprParser.parseStringExpr( arg_node, xpath_expr, var.getVariableSet());
    var.eval( node, new MyExprContext( node, position, size, var));
    // As with the other result kinds, each call builds its own MyNode and two contexts, so no
    // state is kept between queries apart from nametbl.
    return string_expr_node.eval( node,
				     new MyExprContext( node, position, size, var));
  }

  //## private data and auxiliary classes
  protected final NameTable nametbl= new NameTableImpl();

  /**
   * Context for one evaluation. position() reports position and last() reports size; with the
   * short overloads both are 1, so an expression such as position() = last() is true.
   */
  protected class MyExprContext implements ExprContext
  {
    final Node currentNode;
    final int position;
    final int size;
    final VariableMgr var_mgr;

    public MyExprContext( Node currentNode_, int pos, int sz, VariableMgr var_mgr_)
    {
      currentNode= currentNode_;
      position= pos;
      size= sz;
      var_mgr= var_mgr_;
    }

    /**
     * Equivalent to the four-argument constructor with position 1 and size 1.
     */
    public MyExprContext( Node currentNode_, VariableMgr var_mgr_)
    {
      currentNode= currentNode_;
      position= 1;
      size= 1;
      var_mgr= var_mgr_;
    }

    /**
     * Ignores contextNode and returns the node fixed at construction, so current() is always the
     * node the query started from.
     */
    public Node getCurrent( Node contextNode) { return currentNode; }

    // document() feature not supported in this query manager
    public NodeIterator getDocument( URL url, String method) throws XSLException
      { throw new XSLException( "document() feature currently not implemented."); }

    /**
     * return <tt>null</tt>: no extension functions are provided
     */
    public ExtensionContext getExtensionContext( String namespaceUri) 
      throws XSLException
    { return null; }

    // no global variables are defined
    public Variant getGlobalVariableValue( Name name) throws XSLException { return null; }

    /**
     * Returns the size given at construction, which is the value of last().
     */
    public int getLastPosition() throws XSLException { return size; }
    /**
     * Local variable lookups go to the manager; MyVariableMgr throws for every name, so any lookup
     * that reaches it fails with an XSLException.
     */
    public Variant getLocalVariableValue( Name name) throws XSLException
    { return var_mgr.getVariableValue( name); }
    public int getPosition() throws XSLException { return position; }

    /**
     * returns empty string
     */
    public Variant getSystemProperty( Name name)
    { return new StringVariant( ""); }

    /**
     * not supported; always throws an XSLException.
     */
    public com.jclark.xsl.om.Node getTree( Variant variant) throws XSLException
    {
      // Result tree fragments cannot be turned into node sets, so any expression needing that
      // conversion fails here.
      throw new XSLException( "Conversion of result tree fragment "+
			      "into nodeset currently not supported.");
    }
  }

  /**
   * Load settings that keep comments and processing instructions and, because getStripSource
   * returns false for every name, strip no source text.
   */
  protected class MyLoadContext implements LoadContext
  {
    public boolean getIncludeComments() { return true; }
    public boolean getIncludeProcessingInstructions() { return true; }
    // never strip any Text nodes
    public boolean getStripSource( Name name) { return false; }
  }

  // default variable manager: defines no variables
  protected class MyVariableMgr extends VariableMgr
  {
    /**
     * Holds the empty variable set that is given to the parser and used by eval; reset swaps in a
     * new one.
     */
    protected MyVariableSet varset;

    /**
     * Starts with an empty MyVariableSet, whose contains returns false for every name.
     */
    MyVariableMgr() { varset= new MyVariableSet(); }

    /**
     * Adding variables is not supported; each of these methods throws
     * an XSLException.
     */
    void addBooleanVariable( String name, boolean value) throws XSLException
    { throw new XSLException( "addBooleanVariable operation not supported in "+
			      "MyVariableMgr."); }

    /**
     * Like every add method here, this throws before touching the variable set, so the set stays
     * empty for the life of the manager.
     */
    void addNodeArrayVariable( String name, org.w3c.dom.Node nodes[], int offset, int len)
      throws XSLException
    { throw new XSLException( "addNodeArrayVariable operation not supported in "+
			      "MyVariableMgr."); }

    void addNumberVariable( String name, double value) throws XSLException
    { throw new XSLException( "addNumberVariable operation not supported in "+
			      "MyVariableMgr."); }

    void addSingleNodeVariable( String name, org.w3c.dom.Node node) throws XSLException
    { throw new XSLException( "addSingleNodeVariable operation not supported in "+
			      "MyVariableMgr."); }

    void addStringVariable( String name, String value) throws XSLException
    { throw new XSLException( "addStringVariable operation not supported in "+
			      "MyVariableMgr."); }

    void addVariable( String name, String value) throws XSLException
    { throw new XSLException( "addVariable operation not supported in "+
			      "MyVariableMgr."); }

    /**
     * delegates to the eval() method of the variable set
     */
    void eval( Node node, ExprContext context) throws XSLException
    { varset.eval( node, context); }

    /**
     * collection of local variables known at the moment
     */
    VariableSet getVariableSet() { return varset; }

    /**
     * always throws, as no local variables are defined
     */
    Variant getVariableValue( Name name) throws XSLException
    {
      // Because no variable can be added, no name ever has a value here.
      throw new XSLException( "no such local variable");
    }

    /**
     * Replaces the set with a new empty one; since nothing can be added, the set after reset
     * behaves the same as before.
     */
    void reset() { this.varset= new MyVariableSet(); }
  }
}
