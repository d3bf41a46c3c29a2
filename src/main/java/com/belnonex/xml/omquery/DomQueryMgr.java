package com.belnonex.xml.omquery;

import com.jclark.xsl.dom.NodeBase;
import com.jclark.xsl.dom.RootNode;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A class for evaluation of XPath selection expression against an
 * in-memory DOM tree. As the DOM tree is not accompanied by an URL,
 * the document() function is not supported.</p>
 * <p>An XPath expression can be evaluated in a default context where
 * the current node is the given node and an empty namespace prefix map
 * is used, or in a user-specified context given by an XPathContext or
 * by a NamespacePrefixMap. This provides the necessary
 * information for the DomQueryMgr to resolve namespace prefixes 
 * in the query expression.</p>
 * <p>Prior to query evaluation a DomQueryMgr object must
 * be created for the DOM tree to be queried:
 * <pre>
 *              DomQueryMgr mgr= new DomQueryMgr( doc);
 * </pre></p>
 * <p>Evaluation of the query is performed by calling
 * <tt>getBooleanByXPath</tt>, <tt>getNodesByXPath</tt>,
 * <tt>getNumberByXPath</tt>, or <tt>getStringByXPath</tt> using 
 * suitable variants of these methods. Query evaluation returns the result
 * as a boolean, double, string, or set of nodes (represented as 
 * an <tt>java.util.Enumeration</tt> of <tt>org.w3c.dom.Node</tt>).</p>
 *
 * Runs XPath queries over one DOM Document by wrapping it in a single RootNode. DOM nodes passed
 * in are mapped onto wrappers of that root, and node-set results are mapped back to DOM nodes.
 */
public class DomQueryMgr
  extends OmQueryMgrBase
{
  /**
   * The root every query in this manager works from; DOM nodes passed to the query methods are
   * wrapped through it.
   */
  final RootNode rootNode;

  /**
   * Constructor method of DomQueryMgr class. The input parameter is
   * an in-memory DOM tree upon which queries should be carried
   * out.
   */
  public DomQueryMgr(Document doc)
  {
    JAXP_ProcessorImpl p= new JAXP_ProcessorImpl();
    // The tree uses this manager's name table, the same one that supplies the empty prefix map
    // when a query has no prefix map.
    // Every node wrapper made by getXtOmNode comes from this root, so queries only see nodes
    // of the document given here.
    rootNode= new RootNode( doc, p, new MyLoadContext(), nametbl, null, 0);
  }

  /**
   * Create a new XPathContext object that can be used to
   * specify context for evaluation of some XPath expression.
   * 
   * @return a new XPathContext
   */
  public XPathContext createXPathContext()
  {
    return new XPathContext( this);
  }

  /**
   * The context starts at n and resolves prefixes through map.
   */
  public XPathContext createXPathContext( Node n, NamespacePrefixMap map)
  {
    return new XPathContext( this, n, map);
  }

  /**
   * Position and size become the values of position() and last() during evaluation.
   */
  public XPathContext createXPathContext( Node node_, 
					  NamespacePrefixMap nspm, 
					  int position, int size) 
  {
    return new XPathContext( this, node_, nspm, position, size);
  }

  /**
   * Obtain the boolean value of an XPath expression. For example,
   * getBooleanByXPath( "@xxx = 123", context) will return true
   * if and only if the context node has an attribute with name "xxx" and 
   * its attribute value is "123".
   * 
   * @param xpath_expr an XPath expression of boolean type
   * @param context an XPathContext object specifying the node context
   *        of the evaluation as well as namespace mapping, etc.
   * @return the boolean value of the XPath expression in the specified 
   *         context
   */
  public boolean getBooleanByXPath( String xpath_expr, XPathContext context)
    throws XSLException
  {
    // The context supplies the start node, prefix map, position and size, and also serves as the
    // variable manager.
    // The context must hold a DOM node. The no-argument createXPathContext leaves it null, and
    // getXtOmNode then fails on getNodeType, so call setDomNode first.
    // The context is passed along as well so that variables added to it can be resolved during
    // evaluation.
    return getBooleanWithXPath( 
		getXtOmNode( context.getDomNode()),
		xpath_expr, context.getNamespacePrefixMap(),
		context.getPosition(), context.getSize(), context);
  }

  /**
   * Uses the empty prefix map, position 1 of 1, and no variables.
   */
  public boolean getBooleanByXPath( Node node_, String xpath_expr)
    throws XSLException
  {
    return getBooleanWithXPath( getXtOmNode( node_), xpath_expr );
  }

  public boolean getBooleanByXPath( Node node_, String xpath_expr,
				    NamespacePrefixMap nspm)
    throws XSLException
  {
    return getBooleanWithXPath( getXtOmNode( node_), xpath_expr, nspm);
  }

  /**
   * Get the "empty" NamespacePrefixMap of this manager's name table,
   * which cannot be used to resolve any namespace prefix.
   */
  public NamespacePrefixMap getEmptyNamespacePrefixMap()
  {
    return nametbl.getEmptyNamespacePrefixMap();
  }

  /**
   * Select a set of nodes from the document according to a
   * location path expression. This method uses namespace mappings
   * and user-defined variables defined in xpath_context
   *
   * @param xpath_expr an XPath expression encoding a location path 
   *        (i.e., abbreviated syntax of axis::node-test)
   * @param context an XPathContext object owned by this DomQueryMgr and 
   *        containing attributes like namespace prefix mappings and 
   *        node context.
   * @return an enumeration of the nodes in the selected node set; 
   */
  public Enumeration getNodesByXPath( String xpath_expr, XPathContext context)
    throws XSLException
  {
    // context.getDomNode() must be one of the node types getXtOmNode handles; any other type gives
    // a null start node.
    com.jclark.xsl.om.Node xtom_node= getXtOmNode( context.getDomNode());
    // The returned enumeration has already read the first result from the iterator.
    return new DomNodeEnumeration(
		getNodesWithXPath( xtom_node, xpath_expr, 
				    context.getNamespacePrefixMap(),
				    context.getPosition(), context.getSize(),
				    context));
  }


  /**
   * Select a set of nodes from the document according to a location path
   * expression. This is a simplified method which uses an empty namespace
   * prefix map and no user-defined variables.
   */
  public Enumeration getNodesByXPath( Node node_, String xpath_expr)
    throws XSLException
  {
    // node_ must not be null, because getXtOmNode reads its node type.
    com.jclark.xsl.om.Node xtom_node= getXtOmNode( node_);
    return new DomNodeEnumeration(
		getNodesWithXPath( xtom_node, xpath_expr));
  }

  /**
   * Similar to getNodesByXPath using namespace mappings as specified
   * in the namespace prefix map. No user-defined variables is used.
   */
  public Enumeration getNodesByXPath( Node node_, String xpath_expr,
				      NamespacePrefixMap nspm)
    throws XSLException
  {
    com.jclark.xsl.om.Node xtom_node= getXtOmNode( node_);
    return new DomNodeEnumeration(
		getNodesWithXPath( xtom_node, xpath_expr, nspm));
  }

  /**
   * Query method for an XPath expression of number (double) type.
   */
  public double getNumberByXPath( String xpath_expr, XPathContext context)
    throws XSLException
  {
    return getNumberWithXPath( getXtOmNode( context.getDomNode()), 
			       xpath_expr, context.getNamespacePrefixMap(),
			       context.getPosition(), context.getSize(),
			       context);
  }
  
  public double getNumberByXPath( Node node_, String xpath_expr)
    throws XSLException
  {
    return getNumberWithXPath( getXtOmNode( node_), xpath_expr);
  }

  public double getNumberByXPath( Node node_, String xpath_expr, 
				  NamespacePrefixMap nspm)
    throws XSLException
  {
    return getNumberWithXPath( getXtOmNode( node_), xpath_expr, nspm);
  }

  /**
   * Query method for an XPath expression of string type.
   */
  public String getStringByXPath( String xpath_expr, 
				  XPathContext context)
    throws XSLException
  {
    return getStringWithXPath( getXtOmNode( context.getDomNode()),
			       xpath_expr,
			       context.getNamespacePrefixMap(),
			       context.getPosition(), context.getSize(),
			       context);
  }

  public String getStringByXPath( Node node_, String xpath_expr)
    throws XSLException
  {
    return getStringWithXPath( getXtOmNode( node_), xpath_expr);
  }

  public String getStringByXPath( Node node_, String xpath_expr, 
				  NamespacePrefixMap nspm)
    throws XSLException
  {
    return getStringWithXPath( getXtOmNode( node_), xpath_expr, nspm);
  }

  //## auxiliary methods
  // maps a DOM node to its XT object model counterpart; null for unsupported node types
  /**
   * Only element, attribute, text, comment, processing-instruction and document nodes are
   * mapped. Any other type, such as CDATA or an entity reference, yields null. Any document node
   * maps to this manager's own root.
   */
  com.jclark.xsl.om.Node getXtOmNode( Node domnode)
  {
    com.jclark.xsl.om.Node result_= null;
    // Other node types, such as CDATA sections, entity references, document fragments and document
    // types, leave result_ null.
    switch (domnode.getNodeType()) {
      case Node.ELEMENT_NODE: 
	result_= rootNode.createElement( domnode); break;
      case Node.ATTRIBUTE_NODE:
	result_= rootNode.createAttribute( domnode); break;
      case Node.TEXT_NODE:
	result_= rootNode.createText( domnode); break;
      case Node.PROCESSING_INSTRUCTION_NODE:
	result_= rootNode.createPI( domnode); break;
      case Node.COMMENT_NODE:
	result_= rootNode.createComment( domnode); break;
      case Node.DOCUMENT_NODE:
	// The document node maps to the shared root rather than to a new wrapper.
	result_= rootNode; break;
    }
    return result_;
  }

  /**
   * Reads one node ahead, so hasMoreElements only has to check the buffered node. An XSLException
   * on the first read reaches the caller of the query; a later one is thrown as a RuntimeException.
   * A null from the iterator ends the enumeration. The cast to NodeBase
   * expects the iterator to yield wrappers of DOM nodes.
   */
  private class DomNodeEnumeration
    implements java.util.Enumeration
  {
    final NodeIterator iter;
    Node next_domnode;

    DomNodeEnumeration( NodeIterator iter)
      throws XSLException
    {
      this.iter= iter;
      // Prefetches the first node so an empty result reports no elements right away.
      com.jclark.xsl.om.Node next_node= iter.next();
      if (next_node == null) {
	next_domnode= null;
      } else {
	// Every selected node is assumed to be DOM-backed, so it can be unwrapped to its DOM node.
	next_domnode= ((NodeBase)next_node).domNode;
      }
    }

    public boolean hasMoreElements()
    {
      return (next_domnode != null);
    }

    /**
     * Returns the buffered node, then fetches the next one.
     * Past the end this returns null rather than throwing, and it keeps calling the iterator.
     */
    public Object nextElement()
    {
      Node return_node= next_domnode;
      try {
	com.jclark.xsl.om.Node next_node= iter.next();
	if (next_node == null) {
	  next_domnode= null;
	} else {
	  next_domnode= ((NodeBase)next_node).domNode;
	}
      } catch (XSLException e) {
	throw new RuntimeException( e.getMessage(), e);
      }
      return return_node;
    }
  }
}
