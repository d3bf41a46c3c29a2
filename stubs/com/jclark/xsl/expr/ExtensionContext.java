// Stand-in for XT's com.jclark.xsl.expr.ExtensionContext, written for omquery from its callers:
// only the type is used.
package com.jclark.xsl.expr;

public interface ExtensionContext {
}
