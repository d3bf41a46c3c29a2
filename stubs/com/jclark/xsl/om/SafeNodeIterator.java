// Stand-in for XT's com.jclark.xsl.om.SafeNodeIterator, written for omquery from its callers:
// only the type is used.
package com.jclark.xsl.om;

public interface SafeNodeIterator {
}
