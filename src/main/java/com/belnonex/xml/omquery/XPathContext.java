package com.belnonex.xml.omquery;

import com.jclark.xsl.expr.ArrayNodeIterator;
import com.jclark.xsl.expr.BooleanVariant;
import com.jclark.xsl.expr.ExprContext;
import com.jclark.xsl.expr.ExprParser;
import com.jclark.xsl.expr.NodeSetVariant;
import com.jclark.xsl.expr.NumberVariant;
import com.jclark.xsl.expr.SingleNodeIterator;
import com.jclark.xsl.expr.StringVariant;
import com.jclark.xsl.expr.VariableSet;
import com.jclark.xsl.expr.Variant;
import com.jclark.xsl.expr.VariantExpr;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.XSLException;

import org.w3c.dom.Node;

// XPath expression context: context node, position, size and variables.

public class XPathContext extends VariableMgr {
    private final DomQueryMgr query_mgr;
    private Node dom_node;
    private NamespacePrefixMap nspm;
    private int position;
    private int size;

    protected final NameTable nametbl;

    protected MyVariableSet varset; // Dynamically scoped variables.

    /**
     * No DOM node and no namespace map are set. Position and size both default to 1.
     */
    XPathContext(DomQueryMgr query_mgr)
    {
        this.query_mgr = query_mgr;
        this.dom_node = null;
        this.nspm = null;
        this.position = 1;
        this.size = 1;
	this.nametbl = query_mgr.getNameTable();
        this.varset = new MyVariableSet();
    }

    XPathContext(DomQueryMgr query_mgr, Node dom_node, NamespacePrefixMap nspm)
    {
        this.query_mgr = query_mgr;
        this.dom_node = dom_node;
        this.nspm = nspm;
        this.position = 1;
        this.size = 1;
	this.nametbl = query_mgr.getNameTable();
        this.varset = new MyVariableSet();
    }

    XPathContext(DomQueryMgr query_mgr, Node dom_node, NamespacePrefixMap nspm,
		 int position, int size)
    {
        this.query_mgr = query_mgr;
        this.dom_node = dom_node;
        this.nspm = nspm;
        this.position = position;
        this.size = size;
	this.nametbl = query_mgr.getNameTable();
        this.varset = new MyVariableSet();
    }

    public void addBooleanVariable(String var, boolean val) throws XSLException
    {
        MyNode xtnode = new MyNode(nametbl);
	NamespacePrefixMap nspm = xtnode.getNamespacePrefixMap();
	// The name is expanded with the prefix map of a fresh MyNode, not with this context's nspm
	// field, which is shadowed here.
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
        Variant var_val = new BooleanVariant(val);
	// New entries are put at the head of the chain, so a later variable with the same name hides
	// an earlier one.
	this.varset = new MyAddVariableSet(var_name, var_val.makePermanent(), this.varset);
    }

    public void addNodeArrayVariable(String var, Node[] nodes, int offset, int length) throws XSLException
    {
        MyNode xtnode = new MyNode(nametbl);
	NamespacePrefixMap nspm = xtnode.getNamespacePrefixMap();
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
        // query_mgr is declared as DomQueryMgr, so this test fails only when query_mgr is null.
        if (query_mgr instanceof DomQueryMgr) {
            // Takes nodes[offset] through nodes[offset+length-1]. For example, offset 2 and length
            // 3 take nodes[2], nodes[3] and nodes[4]. A range past the array end throws
            // ArrayIndexOutOfBoundsException. Unmapped node types become null entries.
            com.jclark.xsl.om.Node[] xtnodes = new com.jclark.xsl.om.Node[length];
            for (int i = 0; i < length; i++) {
                xtnodes[i] = query_mgr.getXtOmNode(nodes[offset+i]);
            }
            ArrayNodeIterator iter =
                new ArrayNodeIterator(xtnodes, 0, length);
            Variant var_val = new NodeSetVariant(iter);
	    this.varset = new MyAddVariableSet(var_name, var_val.makePermanent(), this.varset);
        }
        else {
            throw new XSLException("use DomQueryMgr instead of XtOmQueryTest.");
        }
    }

    public void addNumberVariable(String var, double val) throws XSLException
    {
        MyNode xtnode = new MyNode(nametbl);
	NamespacePrefixMap nspm = xtnode.getNamespacePrefixMap();
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
        Variant var_val = new NumberVariant(val);
	this.varset = new MyAddVariableSet(var_name, var_val.makePermanent(), this.varset);
    }

    public void addSingleNodeVariable(String var, Node node) throws XSLException
    {
        MyNode xtnode = new MyNode(nametbl);
	NamespacePrefixMap nspm = xtnode.getNamespacePrefixMap();
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
        if (query_mgr instanceof DomQueryMgr) {
            com.jclark.xsl.om.Node xtnode2 = query_mgr.getXtOmNode(node);
            SingleNodeIterator iter = new SingleNodeIterator(xtnode2);
            Variant var_val = new NodeSetVariant(iter);
	    this.varset = new MyAddVariableSet(var_name, var_val.makePermanent(), this.varset);
        }
        else {
            throw new XSLException("use DomQueryMgr instead of XtOmQueryTest.");
        }
    }

    public void addStringVariable(String var, String val) throws XSLException
    {
        MyNode xtnode = new MyNode(nametbl);
	NamespacePrefixMap nspm = xtnode.getNamespacePrefixMap();
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
        Variant var_val = new StringVariant(val);
	this.varset = new MyAddVariableSet(var_name, var_val.makePermanent(), this.varset);
    }

    public void addVariable(String var, String xpath) throws XSLException
    {
	MyNode node = new MyNode(nametbl);
	// The expression is parsed against the chain as it is now, so it can name earlier variables
	// but not itself or later ones. Its value is only computed by eval.
	VariantExpr xtvar = ExprParser.parseVariantExpr(node, xpath, this.varset);
	NamespacePrefixMap nspm = node.getNamespacePrefixMap();
	Name var_name = nspm.expandAttributeName(var, new MyNode(nametbl));
	this.varset = new MyAddVariableSet(var_name, xtvar, this.varset);
    }

    // Variable evaluation.

    void eval(com.jclark.xsl.om.Node node, ExprContext context)
        throws XSLException
    {
        // Each entry evaluates the older part of the chain before itself, so values are filled in
        // oldest first.
        varset.eval(node, context);
    }

    // Access methods.

    public Node getDomNode()
    {
        return dom_node;
    }

    public NamespacePrefixMap getNamespacePrefixMap()
    {
        return nspm;
    }

    public int getPosition()
    {
        return position;
    }

    public int getSize()
    {
        return size;
    }

    VariableSet getVariableSet()
    {
        return varset;
    }

    /**
     * Searches from the newest entry and stops at the first plain MyVariableSet. A variable added
     * with addVariable has a null value until eval has run.
     */
    Variant getVariableValue(Name var_name) throws XSLException
    {
        MyVariableSet p = this.varset;
        while ((p != null)&&(p instanceof MyAddVariableSet)) {
	    MyAddVariableSet add_varset = (MyAddVariableSet) p;
	    if (add_varset.var.equals(var_name))
		return add_varset.val;
	    p = add_varset.next;
        }
        throw new XSLException("no such local variable");
    }

    // Write methods.

    void reset()
    {
        // Drops every variable. The node, namespace map, position and size stay as they are.
        this.varset = new MyVariableSet();
    }
    public void resetVariableSet()
    {
        reset();
    }

    public void setDomNode(Node dom_node)
    {
        this.dom_node = dom_node;
    }

    public void setNamespacePrefixMap(NamespacePrefixMap nspm)
    {
        this.nspm = nspm;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    protected class MyAddVariableSet extends MyVariableSet {
	private final Name var; // Variable name.
	/**
	 * Null when a fixed value was given, so eval never overwrites that value.
	 */
	private final VariantExpr expr; // Value expression (not Variant but VariantExpr).
	private final MyVariableSet next; // Link to chain.
	/**
	 * Null for an expression variable until eval runs.
	 */
	private Variant val; // Variable value (variant, not variant expression).

	MyAddVariableSet(Name var, Variant val, MyVariableSet next)
	{
	    this.var = var;
	    this.expr = null;
	    this.next = next;
	    this.val = val;
	}

	MyAddVariableSet(Name var, VariantExpr expr, MyVariableSet next)
	{
	    this.var = var;
	    this.expr = expr;
	    this.next = next;
	}

	public boolean contains(Name n)
	{
	    return n.equals(var) || next.contains(n);
	}

	void eval(com.jclark.xsl.om.Node node, ExprContext context)
	    throws XSLException
	{
	    next.eval(node, context);
	    // Recomputed on every eval, so the value follows the node and context of the latest call.
	    if (expr != null)
		val = (expr.eval(node, context)).makePermanent();
	}
    }
}
