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

/**
 * Evaluation context for XPath queries over DOM nodes: the context node, prefix map, position and
 * size, and a chain of variable bindings. Each new binding is prepended, so the newest binding of
 * a name shadows older ones.
 */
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
        dom_node = null;
        nspm = null;
        // Position and size are 1-based, as in XPath, so a lone context node is position 1 of 1.
        position = 1;
        size = 1;
        nametbl = query_mgr.getNameTable();
        varset = new MyVariableSet();
    }
    XPathContext(DomQueryMgr query_mgr, Node dom_node,
                 NamespacePrefixMap nspm)
    {
        this.query_mgr = query_mgr;
        this.dom_node = dom_node;
        this.nspm = nspm;
        position = 1;
        size = 1;
        nametbl = query_mgr.getNameTable();
        varset = new MyVariableSet();
    }
    XPathContext(DomQueryMgr query_mgr, Node dom_node,
                 NamespacePrefixMap nspm, int position, int size)
    {
        this.query_mgr = query_mgr;
        this.dom_node = dom_node;
        this.nspm = nspm;
        this.position = position;
        this.size = size;
        nametbl = query_mgr.getNameTable();
        varset = new MyVariableSet();
    }

    public void addBooleanVariable(String varName, boolean value)
        throws XSLException
    {
        com.jclark.xsl.om.Node node = new MyNode(nametbl);
        // The name is expanded like an attribute name, so an unprefixed variable name takes no
        // default namespace.
        // The name is expanded with the prefix map of a fresh MyNode, not with this context's nspm
        // field.
        Name var = node.getNamespacePrefixMap().expandAttributeName
            (varName, new MyNode(nametbl));
        Variant val = new BooleanVariant(value);
        // Values are made permanent so the binding can outlive the context it was built in.
        // New entries are put at the head of the chain, so a later variable with the same name hides
        // an earlier one.
        varset = new MyAddVariableSet(var, val.makePermanent(), varset);
    }
    public void addNodeArrayVariable(String varName, Node nodes[],
                                     int offset, int length)
        throws XSLException
    {
        Name name = new MyNode(nametbl)
            .getNamespacePrefixMap()
            .expandAttributeName(varName, new MyNode(nametbl));
        // Converts nodes[offset] through nodes[offset+length-1] into the query manager's node
        // form. For example, offset 2 and length 3 binds nodes[2], nodes[3] and nodes[4]. A range
        // past the array end throws ArrayIndexOutOfBoundsException. Unmapped node types become null
        // entries.
        // query_mgr is declared as DomQueryMgr, so this test fails only when query_mgr is null.
        if (query_mgr instanceof DomQueryMgr) {
            com.jclark.xsl.om.Node[] xtomnodes = new com.jclark.xsl.om.Node[length];
            for (int i=0; i<length; ++i) {
                xtomnodes[i] = query_mgr.getXtOmNode(nodes[offset+i]);
            }
            // The copied array always starts at 0, whatever the caller's offset.
            ArrayNodeIterator itr = new ArrayNodeIterator(xtomnodes, 0, length);
            Variant val = new NodeSetVariant(itr);
            varset = new MyAddVariableSet(name, val.makePermanent(), varset);
        }
        else {
            throw new XSLException("use DomQueryMgr instead of XtOmQueryTest.");
        }
        return;
    }
    public void addNumberVariable(String varName, double value)
        throws XSLException
    {
        com.jclark.xsl.om.Node node = new MyNode(nametbl);
        Name var = node.getNamespacePrefixMap().expandAttributeName
            (varName, new MyNode(nametbl));
        Variant val = new NumberVariant(value);
        varset = new MyAddVariableSet(var, val.makePermanent(), varset);
    }
    public void addSingleNodeVariable(String varName, Node node)
        throws XSLException
    {
        Name name = new MyNode(nametbl)
            .getNamespacePrefixMap()
            .expandAttributeName(varName, new MyNode(nametbl));
        if (query_mgr instanceof DomQueryMgr) {
            com.jclark.xsl.om.Node xtomnode = query_mgr.getXtOmNode(node);
            SingleNodeIterator itr = new SingleNodeIterator(xtomnode);
            Variant val = new NodeSetVariant(itr);
            varset = new MyAddVariableSet(name, val.makePermanent(), varset);
        }
        else {
            throw new XSLException("use DomQueryMgr instead of XtOmQueryTest.");
        }
        return;
    }
    public void addStringVariable(String varName, String value)
        throws XSLException
    {
        com.jclark.xsl.om.Node node = new MyNode(nametbl);
        Name var = node.getNamespacePrefixMap().expandAttributeName
            (varName, new MyNode(nametbl));
        Variant val = new StringVariant(value);
        varset = new MyAddVariableSet(var, val.makePermanent(), varset);
    }
    public void addVariable(String varName, String expressionString)
        throws XSLException
    {
        com.jclark.xsl.om.Node node = new MyNode(nametbl);
        // The expression is parsed against the chain as it is now, so it can name earlier variables
        // but not itself or later ones. Its value is only computed by eval.
        VariantExpr expr = ExprParser.parseVariantExpr(node, expressionString,
                                                       varset);
        Name var = node.getNamespacePrefixMap().expandAttributeName
            (varName, new MyNode(nametbl));
        // An expression binding has no value until eval runs.
        varset = new MyAddVariableSet(var, expr, varset);
    }

    // Variable evaluation.

    void eval(com.jclark.xsl.om.Node node, ExprContext context)
        throws XSLException
    {
        // Evaluates every expression binding in the chain against the given node and context.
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
    Variant getVariableValue(Name name)
        throws XSLException
    {
        MyVariableSet varset = this.varset;
        while (varset != null && varset instanceof MyAddVariableSet) {
            MyAddVariableSet add_varset = (MyAddVariableSet)varset;
            if (add_varset.var.equals(name)) {
                return add_varset.val;
            }
            varset = add_varset.next;
        }
        throw new XSLException("no such local variable");
    }

    // Write methods.

    void reset()
    {
        // Drops every variable. The node, namespace map, position and size stay as they are.
        varset = new MyVariableSet();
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
        public boolean contains(Name name)
        {
            return name.equals(var) || next.contains(name);
        }
        /**
         * The older part of the chain is evaluated first, so an expression sees values already
         * computed for the variables added before it.
         */
        void eval(com.jclark.xsl.om.Node node, ExprContext context)
            throws XSLException
        {
            next.eval(node, context);
            if (expr != null) {
                // Recomputed on every eval, so the value follows the node and context of the latest call.
                val = expr.eval(node, context).makePermanent();
            }
            return;
        }
    }
}
