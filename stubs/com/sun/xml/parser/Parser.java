// Stand-in for the SAX1 parser com.sun.xml.parser.Parser, the default parser of omquery's
// XtOmQueryMgr: the JDK's own parser, seen through SAX1.
package com.sun.xml.parser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class Parser extends XMLReaderAdapter {
    public Parser() throws SAXException {
    }
}
