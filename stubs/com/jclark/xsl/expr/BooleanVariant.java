// Stand-in for XT's com.jclark.xsl.expr.BooleanVariant, written for omquery from its callers.
package com.jclark.xsl.expr;

public class BooleanVariant extends Variant {
    private final boolean value;

    public BooleanVariant(boolean value) { this.value = value; }

    Object value() { return value; }
}
