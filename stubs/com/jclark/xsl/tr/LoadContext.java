// Stand-in for XT's com.jclark.xsl.tr.LoadContext, written for omquery from its callers: what a
// loader keeps of a document. SAX1 reports no comments, so the loader asks nothing about them.
package com.jclark.xsl.tr;

import com.jclark.xsl.om.Name;

public interface LoadContext {
    boolean getIncludeProcessingInstructions();
    /** Whether text of white space alone is dropped from the element so named. */
    boolean getStripSource(Name elementName);
}
