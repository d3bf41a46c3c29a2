// Stand-in for XT's com.jclark.xsl.dom.XMLProcessorImpl, written for omquery from its callers: what
// a tree of DOM nodes asks of the program that made it.
package com.jclark.xsl.dom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLProcessorImpl {
    /** The element of doc whose ID attribute is id, or null. */
    public Element getElementById(Document doc, String id) {
        return doc.getElementById(id);
    }
}
