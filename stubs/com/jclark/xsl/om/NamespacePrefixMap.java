// Stand-in for XT's com.jclark.xsl.om.NamespacePrefixMap, written for omquery from its callers:
// an unchangeable map from prefixes to namespace URIs.
package com.jclark.xsl.om;

import java.util.HashMap;
import java.util.Map;

public class NamespacePrefixMap {
    private final Map<String, String> uris;

    NamespacePrefixMap(Map<String, String> uris) { this.uris = uris; }

    /** A new map that binds prefix to namespaceUri besides the bindings of this one. */
    public NamespacePrefixMap bind(String prefix, String namespaceUri) {
        Map<String, String> bound = new HashMap<>(uris);
        bound.put(prefix, namespaceUri);
        return new NamespacePrefixMap(bound);
    }

    /** The URI bound to prefix, or null. */
    public String getNamespace(String prefix) { return uris.get(prefix); }

    /** Expands a qualified name as an attribute's: without a prefix it has no namespace. */
    public Name expandAttributeName(String qName, Node node) throws XSLException {
        int colon = qName.indexOf(':');
        if (colon < 0)
            return new Name(null, qName);
        String uri = getNamespace(qName.substring(0, colon));
        if (uri == null)
            throw new XSLException("undefined prefix in " + qName);
        return new Name(uri, qName.substring(colon + 1));
    }
}
