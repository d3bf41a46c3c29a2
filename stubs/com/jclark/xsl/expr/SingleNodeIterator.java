// Stand-in for XT's com.jclark.xsl.expr.SingleNodeIterator, written for omquery from its callers.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;

public class SingleNodeIterator implements NodeIterator {
    private Node node;

    public SingleNodeIterator(Node node) { this.node = node; }

    public Node next() {
        Node n = node;
        node = null;
        return n;
    }
}
