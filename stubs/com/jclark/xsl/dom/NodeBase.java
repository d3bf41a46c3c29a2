// Stand-in for XT's com.jclark.xsl.dom.NodeBase, written for omquery from its callers: an om.Node
// over one DOM node of the tree of a RootNode.
package com.jclark.xsl.dom;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;

public class NodeBase implements Node {
    public final org.w3c.dom.Node domNode;
    private final RootNode root;

    public NodeBase(org.w3c.dom.Node domNode, RootNode root) {
        this.domNode = domNode;
        this.root = root;
    }

    public RootNode getRoot() { return root; }

    public Name getName() {
        switch (domNode.getNodeType()) {
        case org.w3c.dom.Node.ELEMENT_NODE:
        case org.w3c.dom.Node.ATTRIBUTE_NODE:
            return new Name(domNode.getNamespaceURI(), domNode.getLocalName());
        case org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE:
            return new Name(null, domNode.getNodeName());
        default:
            return null;
        }
    }

    public String getData() { return domNode.getNodeValue(); }

    /** null: queries take their prefixes from the node they are parsed at, never from a tree. */
    public NamespacePrefixMap getNamespacePrefixMap() { return null; }
}
