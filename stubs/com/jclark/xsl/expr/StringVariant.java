// Stand-in for XT's com.jclark.xsl.expr.StringVariant, written for omquery from its callers.
package com.jclark.xsl.expr;

public class StringVariant extends Variant {
    private final String value;

    public StringVariant(String value) { this.value = value; }

    Object value() { return value; }
}
