// Stand-in for XT's com.jclark.xsl.expr.Variant, written for omquery from its callers: the value of
// a variable or of an expression.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.XSLException;

public abstract class Variant {
    /** A value that can be read at every use. */
    public Variant makePermanent() throws XSLException { return this; }

    /** The value as Jaxen reads it: Boolean, Double, String or a List of DOM nodes. */
    abstract Object value() throws XSLException;
}
