// Stand-in for XT's com.jclark.xsl.om.NodeIterator, written for omquery from its callers.
package com.jclark.xsl.om;

public interface NodeIterator {
    /** The next node, or null at the end. */
    Node next() throws XSLException;
}
