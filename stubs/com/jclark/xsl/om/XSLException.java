// Stand-in for XT's com.jclark.xsl.om.XSLException, written for omquery from its callers.
package com.jclark.xsl.om;

public class XSLException extends Exception {
    public XSLException(String message) { super(message); }
}
