// Stand-in for XT's com.jclark.xsl.expr.VariantExpr, written for omquery from its callers: an
// expression that ExprParser compiled.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;

public interface VariantExpr {
    Variant eval(Node node, ExprContext context) throws XSLException;
}
