// Stand-in for XT's com.jclark.xsl.expr.StringExpr, written for omquery from its callers: an
// expression that ExprParser compiled.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;

public interface StringExpr {
    String eval(Node node, ExprContext context) throws XSLException;
}
