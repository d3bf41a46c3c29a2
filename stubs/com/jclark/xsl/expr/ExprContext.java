// Stand-in for XT's com.jclark.xsl.expr.ExprContext, written for omquery from its callers: what an
// expression asks of the query that evaluates it.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.net.URL;

public interface ExprContext {
    int getPosition() throws XSLException;
    int getLastPosition() throws XSLException;
    Variant getLocalVariableValue(Name name) throws XSLException;
    /** null when there is no such variable. */
    Variant getGlobalVariableValue(Name name) throws XSLException;
    /** The node that current() gives in an expression evaluated at contextNode. */
    Node getCurrent(Node contextNode) throws XSLException;
    Variant getSystemProperty(Name name) throws XSLException;
    NodeIterator getDocument(URL url, String method) throws XSLException;
}
