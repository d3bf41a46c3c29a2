/*
 * Provides XPath queries over documents parsed by the XT processor. The constructor picks a SAX
 * parser and wraps it in a processor, which load then uses to turn an InputSource into a node
 * tree, passing the inherited nametbl. getNodesByXPath wraps the iterator from the inherited
 * getNodesWithXPath in an Enumeration that reads one node ahead.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.sax.XMLProcessorImpl;

import java.io.IOException;
import java.util.Enumeration;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserFactory;

public class XtOmQueryMgr extends OmQueryMgrBase {
    private final XMLProcessorImpl sourceLoader;

    public XtOmQueryMgr()
        throws SAXException
    {
        Parser parser = null;

        // first look for the parser named by the org.xml.sax.parser property
        String parserClass = System.getProperty("org.xml.sax.parser");
        if ( parserClass != null && parserClass.length() > 0) {
            try {
                // A class that cannot be found leaves parser null so the fallback below is tried;
                // any other failure ends construction with a SAXException.
                parser = ParserFactory.makeParser(parserClass);
            } catch (ClassNotFoundException ex) {
                parser = null;
            } catch (Exception ex) {
                throw new SAXException(ex);
            }
        }

        // second if we were not successful, fall back to
        // com.sun.xml.parser.Parser
        if (parser == null) {
            // Reached when the property is unset, empty, or named a class that was not found.
            try {
                parser = ParserFactory.makeParser("com.sun.xml.parser.Parser");
            } catch (Exception ex) {
                throw new SAXException(ex);
            }
        }

        sourceLoader = new XMLProcessorImpl(parser);
    }
    public Enumeration getNodesByXPath(Node context_node, String xpath_expr)
        throws XSLException
    {
        return new NodeEnumeration(getNodesWithXPath(context_node,
                                                     xpath_expr));
    }
    public Node load(InputSource src)
        throws IOException
    {
	Node node = null;
	try {
	    // Parse source document
	    node = sourceLoader.load(src, 0, new MyLoadContext(), nametbl);
	} catch (XSLException ex) {
	    // The XSLException is kept as the cause, so callers see only IOException.
	    throw new IOException(ex.getMessage(), ex);
	}
	return node;
    }
    /**
     * Holds the next node before it is asked for, so hasMoreElements is just a null check and null
     * marks the end.
     */
    private class NodeEnumeration implements Enumeration {
        final NodeIterator iter;
        Node next_node;
        public NodeEnumeration(NodeIterator iter)
            throws XSLException
        {
            this.iter = iter;
            // An iterator error on the first read reaches the caller of the query.
            next_node = iter.next();
        }
        public boolean hasMoreElements()
        {
            return next_node != null;
        }
        public Object nextElement()
        {
            Node result = next_node;
            try {
                next_node = iter.next();
            } catch (XSLException e) {
                // Enumeration methods cannot throw checked exceptions, so iterator errors after
                // the first read surface unchecked.
                throw new RuntimeException(e.getMessage(), e);
            }
            return result;
        }
    }
}
