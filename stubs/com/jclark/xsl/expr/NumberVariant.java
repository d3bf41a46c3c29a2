// Stand-in for XT's com.jclark.xsl.expr.NumberVariant, written for omquery from its callers.
package com.jclark.xsl.expr;

public class NumberVariant extends Variant {
    private final double value;

    public NumberVariant(double value) { this.value = value; }

    Object value() { return value; }
}
