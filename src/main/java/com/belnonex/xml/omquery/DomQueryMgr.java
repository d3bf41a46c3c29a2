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
 * Runs XPath queries over one DOM Document by wrapping it in a single RootNode. DOM nodes passed
 * in are mapped onto wrappers of that root, and node-set results are mapped back to DOM nodes.
 */
public class DomQueryMgr extends OmQueryMgrBase {
    final RootNode rootNode;

    public DomQueryMgr(Document domDoc) {
        JAXP_ProcessorImpl jaxpProcessor = new JAXP_ProcessorImpl();
        MyLoadContext loadContext = new MyLoadContext();
        // Every node wrapper made by getXtOmNode comes from this root, so queries only see nodes
        // of the document given here.
        this.rootNode = new RootNode(domDoc, jaxpProcessor, loadContext, nametbl, null, 0);
    }

    public XPathContext createXPathContext()
    {
	return new XPathContext(this);
    }

    public XPathContext createXPathContext(Node dom_node, NamespacePrefixMap nspm)
    {
	return new XPathContext(this, dom_node, nspm);
    }

    public XPathContext createXPathContext(Node dom_node, NamespacePrefixMap nspm,
				   int position, int size)
    {
	return new XPathContext(this, dom_node, nspm, position, size);
    }

    public boolean getBooleanByXPath(String xpath, XPathContext xpathContext)
	throws XSLException
    {
	// The context must hold a DOM node. The no-argument createXPathContext leaves it null, and
	// getXtOmNode then fails on getNodeType, so call setDomNode first.
	com.jclark.xsl.om.Node xtDomNode = getXtOmNode(xpathContext.getDomNode());
	com.jclark.xsl.om.Node contextNode = xtDomNode;
	NamespacePrefixMap nspm = xpathContext.getNamespacePrefixMap();
	int position = xpathContext.getPosition();
	int size = xpathContext.getSize();
	// The context is passed along as well so that variables added to it can be resolved during
	// evaluation.
	XPathContext exprContext = xpathContext;

        return getBooleanWithXPath(contextNode, xpath,
                                   nspm, position, size, exprContext);
    }

    public boolean getBooleanByXPath(Node dom_node, String xpath)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getBooleanWithXPath(node, xpath);
    }

    public boolean getBooleanByXPath(Node dom_node, String xpath, NamespacePrefixMap nspm)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getBooleanWithXPath(node, xpath, nspm);
    }

    public NamespacePrefixMap getEmptyNamespacePrefixMap()
    {
        return nametbl.getEmptyNamespacePrefixMap();
    }

    public Enumeration getNodesByXPath(String xpath, XPathContext xpathContext)
	throws XSLException
    {
	com.jclark.xsl.om.Node xtDomNode = getXtOmNode(xpathContext.getDomNode());
	com.jclark.xsl.om.Node contextNode = xtDomNode;
	NamespacePrefixMap nspm = xpathContext.getNamespacePrefixMap();
	int position = xpathContext.getPosition();
	int size = xpathContext.getSize();
	XPathContext exprContext = xpathContext;

        NodeIterator iter = getNodesWithXPath(contextNode, xpath,
                                              nspm, position, size, exprContext);
	// The returned enumeration has already read the first result from the iterator.
	return new DomNodeEnumeration(iter);
    }

    public Enumeration getNodesByXPath(Node dom_node, String xpath)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        NodeIterator iter = getNodesWithXPath(node, xpath);
	return new DomNodeEnumeration(iter);
    }

    public Enumeration getNodesByXPath(Node dom_node, String xpath, NamespacePrefixMap nspm)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        NodeIterator iter = getNodesWithXPath(node, xpath, nspm);
	return new DomNodeEnumeration(iter);
    }

    public double getNumberByXPath(String xpath, XPathContext xpathContext)
	throws XSLException
    {
	com.jclark.xsl.om.Node xtDomNode = getXtOmNode(xpathContext.getDomNode());
	com.jclark.xsl.om.Node contextNode = xtDomNode;
	NamespacePrefixMap nspm = xpathContext.getNamespacePrefixMap();
	int position = xpathContext.getPosition();
	int size = xpathContext.getSize();
	XPathContext exprContext = xpathContext;

        return getNumberWithXPath(contextNode, xpath,
                                  nspm, position, size, exprContext);
    }

    public double getNumberByXPath(Node dom_node, String xpath)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getNumberWithXPath(node, xpath);
    }

    public double getNumberByXPath(Node dom_node, String xpath, NamespacePrefixMap nspm)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getNumberWithXPath(node, xpath, nspm);
    }

    public String getStringByXPath(String xpath, XPathContext xpathContext)
	throws XSLException
    {
	com.jclark.xsl.om.Node xtDomNode = getXtOmNode(xpathContext.getDomNode());
	com.jclark.xsl.om.Node contextNode = xtDomNode;
	NamespacePrefixMap nspm = xpathContext.getNamespacePrefixMap();
	int position = xpathContext.getPosition();
	int size = xpathContext.getSize();
	XPathContext exprContext = xpathContext;

        return getStringWithXPath(contextNode, xpath,
                                  nspm, position, size, exprContext);
    }

    public String getStringByXPath(Node dom_node, String xpath)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getStringWithXPath(node, xpath);
    }

    public String getStringByXPath(Node dom_node, String xpath, NamespacePrefixMap nspm)
	throws XSLException
    {
        com.jclark.xsl.om.Node node = getXtOmNode(dom_node);
        return getStringWithXPath(node, xpath, nspm);
    }

    /**
     * Only element, attribute, text, comment, processing-instruction and document nodes are
     * mapped. Any other type, such as CDATA or an entity reference, yields null. Any document node
     * maps to this manager's own root.
     */
    com.jclark.xsl.om.Node getXtOmNode(Node node)
    {
        com.jclark.xsl.om.Node xtDomNode;
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
	    xtDomNode = rootNode.createElement(node);
            break;
        case Node.ATTRIBUTE_NODE:
	    xtDomNode = rootNode.createAttribute(node);
            break;
        case Node.TEXT_NODE:
	    xtDomNode = rootNode.createText(node);
            break;
        case Node.COMMENT_NODE:
	    xtDomNode = rootNode.createComment(node);
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            xtDomNode = rootNode.createPI(node);
            break;
        case Node.DOCUMENT_NODE:
	    xtDomNode = rootNode;
            break;
        default:
            xtDomNode = null;
            break;
        }
        return xtDomNode;
    }

    /**
     * Reads one node ahead. A null from the iterator ends the enumeration. An XSLException from
     * the iterator also ends it, silently, just like a normal end. The cast to NodeBase expects
     * the iterator to yield wrappers of DOM nodes.
     */
    private class DomNodeEnumeration implements Enumeration {
	final NodeIterator iter;
	Node next_domnode;

	DomNodeEnumeration(NodeIterator iter)
	{
	    this.iter = iter;
	    com.jclark.xsl.om.Node next_node;
	    try {
		next_node = iter.next();
	    }
	    catch (XSLException e) {
		next_node = null;
	    }
            if (next_node == null)
                next_domnode = null;
            else
                next_domnode = ((NodeBase) next_node).domNode;
	}

	public boolean hasMoreElements()
	{
	    return next_domnode != null;
	}

	/**
	 * Past the end this returns null rather than throwing, and it keeps calling the iterator.
	 */
	public Object nextElement()
	{
	    Node ret = next_domnode;
            com.jclark.xsl.om.Node next_node;
            try {
                next_node = iter.next();
            }
            catch (XSLException e) {
                next_node = null;
            }
            if (next_node == null)
                next_domnode = null;
            else
                next_domnode = ((NodeBase) next_node).domNode;
	    return ret;
	}
    }
}
