// Stand-in for XT's com.jclark.xsl.expr.NodeSetExpr, written for omquery from its callers: an
// expression that ExprParser compiled.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

public interface NodeSetExpr {
    NodeIterator eval(Node node, ExprContext context) throws XSLException;
}
