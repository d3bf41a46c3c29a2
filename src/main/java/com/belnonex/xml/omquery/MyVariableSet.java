package com.belnonex.xml.omquery;

import com.jclark.xsl.expr.ExprContext;
import com.jclark.xsl.expr.VariableSet;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;

/**
 * Implementation of the VariableSet interface that contains no
 * variables.
 */
class MyVariableSet
  implements VariableSet
{
  /**
   * No name is ever a variable here.
   */
  public boolean contains( Name name) { return false; }
  /**
   * Nothing to evaluate, because the set holds no variables.
   */
  void eval( Node node, ExprContext context) throws XSLException {}
}
