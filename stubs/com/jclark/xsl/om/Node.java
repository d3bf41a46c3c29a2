// Stand-in for XT's com.jclark.xsl.om.Node, written for omquery from its callers: a node of a tree.
package com.jclark.xsl.om;

public interface Node {
    /** Element and attribute names, a processing instruction's target; null for other nodes. */
    Name getName();
    /** The text of a text, attribute, comment or processing-instruction node; null for others. */
    String getData();
    /** The prefixes that an expression parsed at this node may use. */
    NamespacePrefixMap getNamespacePrefixMap();
}
