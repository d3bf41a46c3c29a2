// Stand-in for XT's com.jclark.xsl.expr.VariableSet, written for omquery from its callers.
package com.jclark.xsl.expr;

import com.jclark.xsl.om.Name;

public interface VariableSet {
    /** Whether name is a local variable of the expressions parsed with this set. */
    boolean contains(Name name);
}
