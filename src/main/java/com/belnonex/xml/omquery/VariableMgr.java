package com.belnonex.xml.omquery;

import com.jclark.xsl.expr.ExprContext;
import com.jclark.xsl.expr.VariableSet;
import com.jclark.xsl.expr.Variant;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.XSLException;

import org.w3c.dom.Node;

/**
 * Manages the variables available to an XPath expression: adding
 * variables, providing the VariableSet used when parsing, evaluating
 * the variables and looking up their values.
 */
abstract class VariableMgr
{
  /**
   * Implementations may reject adding a variable by throwing XSLException, as MyVariableMgr does.
   */
  abstract void addBooleanVariable( String name, boolean value) 
    throws XSLException;
  abstract void addNodeArrayVariable( String name, Node nodes[], int offset, int len) 
    throws XSLException;
  abstract void addNumberVariable( String name, double value) 
    throws XSLException;
  abstract void addSingleNodeVariable( String name, Node node) 
    throws XSLException;
  abstract void addStringVariable( String name, String value) 
    throws XSLException;
  abstract void addVariable( String name, String value) 
    throws XSLException;
  /**
   * Called before each expression is evaluated, with the same node and a context like the one the
   * expression receives.
   */
  abstract void eval( com.jclark.xsl.om.Node node, ExprContext context) throws XSLException;
  /**
   * This set is handed to the parser, so it decides which variable names an expression may use.
   */
  abstract VariableSet getVariableSet();
  abstract Variant getVariableValue( Name name) throws XSLException;
  /**
   * Discards the variables known so far.
   */
  abstract void reset();
}
