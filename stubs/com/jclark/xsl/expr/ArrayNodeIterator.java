// Stand-in for XT's com.jclark.xsl.expr.ArrayNodeIterator, written for omquery from its callers.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;

public class ArrayNodeIterator implements NodeIterator {
    private final Node[] nodes;
    private int next;
    private final int end;

    /** Iterates over nodes[start] up to nodes[end - 1]. */
    public ArrayNodeIterator(Node[] nodes, int start, int end) {
        this.nodes = nodes;
        this.next = start;
        this.end = end;
    }

    public Node next() { return next < end ? nodes[next++] : null; }
}
