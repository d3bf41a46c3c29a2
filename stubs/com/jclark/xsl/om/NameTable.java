// Stand-in for XT's com.jclark.xsl.om.NameTable, written for omquery from its callers.
package com.jclark.xsl.om;

public interface NameTable {
    /** A prefix map that binds no prefix. */
    NamespacePrefixMap getEmptyNamespacePrefixMap();
}
