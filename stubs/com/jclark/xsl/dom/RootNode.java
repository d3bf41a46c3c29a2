// Stand-in for XT's com.jclark.xsl.dom.RootNode, written for omquery from its callers: the root of
// a DOM Document, which wraps the Document's nodes and gives Jaxen the navigator that walks them,
// finding IDs through the processor's getElementById.
package com.jclark.xsl.dom;

import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.tr.LoadContext;

import java.net.URL;

import org.jaxen.Navigator;
import org.jaxen.dom.DocumentNavigator;
import org.w3c.dom.Document;

public class RootNode extends NodeBase {
    public final Navigator navigator;

    public RootNode(Document doc, XMLProcessorImpl processor, LoadContext loadContext,
                    NameTable nameTable, URL url, int documentIndex) {
        super(doc, null);
        navigator = new DocumentNavigator() {
            public Object getElementById(Object node, String id) {
                return processor.getElementById(doc, id);
            }
        };
    }

    public RootNode getRoot() { return this; }

    public NodeBase createElement(org.w3c.dom.Node n) { return new NodeBase(n, this); }
    public NodeBase createAttribute(org.w3c.dom.Node n) { return new NodeBase(n, this); }
    public NodeBase createText(org.w3c.dom.Node n) { return new NodeBase(n, this); }
    public NodeBase createComment(org.w3c.dom.Node n) { return new NodeBase(n, this); }
    public NodeBase createPI(org.w3c.dom.Node n) { return new NodeBase(n, this); }
}
