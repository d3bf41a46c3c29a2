// Stand-in for XT's com.jclark.xsl.om.Name, written for omquery from its callers: a namespace URI
// ("" for none) and a local part; names with equal parts are equal.
package com.jclark.xsl.om;

public final class Name {
    private final String namespace;
    private final String localPart;

    public Name(String namespace, String localPart) {
        this.namespace = namespace == null ? "" : namespace;
        this.localPart = localPart;
    }

    public String getNamespace() { return namespace; }
    public String getLocalPart() { return localPart; }

    public boolean equals(Object o) {
        return o instanceof Name && ((Name) o).namespace.equals(namespace)
            && ((Name) o).localPart.equals(localPart);
    }
    public int hashCode() { return namespace.hashCode() * 31 + localPart.hashCode(); }
}
