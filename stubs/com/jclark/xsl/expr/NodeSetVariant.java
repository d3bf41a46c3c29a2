// Stand-in for XT's com.jclark.xsl.expr.NodeSetVariant, written for omquery from its callers: the
// nodes of an iterator, read once and kept, so that they read again at every use.
package com.jclark.xsl.expr;

import com.jclark.xsl.dom.NodeBase;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.util.ArrayList;
import java.util.List;

public class NodeSetVariant extends Variant {
    private final NodeIterator iter;
    private List<Object> domNodes;

    public NodeSetVariant(NodeIterator iter) { this.iter = iter; }

    public Variant makePermanent() throws XSLException {
        value();
        return this;
    }

    Object value() throws XSLException {
        if (domNodes == null) {
            domNodes = new ArrayList<>();
            for (Node n = iter.next(); n != null; n = iter.next())
                domNodes.add(((NodeBase) n).domNode);
        }
        return domNodes;
    }
}
