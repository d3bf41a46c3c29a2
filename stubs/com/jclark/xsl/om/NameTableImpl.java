// Stand-in for XT's com.jclark.xsl.om.NameTableImpl, written for omquery from its callers.
package com.jclark.xsl.om;

import java.util.Map;

public class NameTableImpl implements NameTable {
    private final NamespacePrefixMap empty = new NamespacePrefixMap(Map.of());

    public NamespacePrefixMap getEmptyNamespacePrefixMap() { return empty; }
}
