// Stand-in for XT's com.jclark.xsl.sax.XMLProcessorImpl, written for omquery from its callers: it
// builds a DOM tree from the SAX1 events of its parser, its xmlns attributes giving the names their
// namespaces, and returns its dom.RootNode.
package com.jclark.xsl.sax;

import com.jclark.xsl.dom.RootNode;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;
import com.jclark.xsl.tr.LoadContext;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class XMLProcessorImpl {
    private final Parser parser;

    public XMLProcessorImpl(Parser parser) { this.parser = parser; }

    public Node load(InputSource src, int documentIndex, LoadContext loadContext, NameTable nameTable)
        throws IOException, XSLException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            parser.setDocumentHandler(new TreeBuilder(doc, loadContext));
            parser.parse(src);
            return new RootNode(doc, new com.jclark.xsl.dom.XMLProcessorImpl(), loadContext,
                                nameTable, null, documentIndex);
        } catch (SAXException | ParserConfigurationException e) {
            throw new XSLException(e.getMessage());
        }
    }

    private static class TreeBuilder extends HandlerBase {
        private final Document doc;
        private final LoadContext loadContext;
        private org.w3c.dom.Node current;
        private final StringBuilder text = new StringBuilder();
        // the prefixes in scope of each open element, the innermost first
        private final Deque<Map<String, String>> scopes = new ArrayDeque<>();

        TreeBuilder(Document doc, LoadContext loadContext) {
            this.doc = doc;
            this.loadContext = loadContext;
            current = doc;
            scopes.push(Map.of("xml", XMLConstants.XML_NS_URI));
        }

        public void startElement(String qName, AttributeList atts) {
            flushText();
            Map<String, String> scope = new HashMap<>(scopes.peek());
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getName(i);
                if (declares(name))
                    scope.put(name.equals("xmlns") ? "" : name.substring(6), atts.getValue(i));
            }
            scopes.push(scope);
            Element element = doc.createElementNS(namespace(qName, true), qName);
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getName(i);
                element.setAttributeNS(declares(name) ? XMLConstants.XMLNS_ATTRIBUTE_NS_URI
                                       : namespace(name, false), name, atts.getValue(i));
            }
            current = current.appendChild(element);
        }

        public void endElement(String qName) {
            flushText();
            scopes.pop();
            current = current.getParentNode();
        }

        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        public void ignorableWhitespace(char[] ch, int start, int length) {
            characters(ch, start, length);
        }

        public void processingInstruction(String target, String data) {
            flushText();
            if (loadContext.getIncludeProcessingInstructions())
                current.appendChild(doc.createProcessingInstruction(target, data));
        }

        /** Whether an attribute so named declares a prefix. */
        private static boolean declares(String name) {
            return name.equals("xmlns") || name.startsWith("xmlns:");
        }

        /** The namespace of a qualified name; without a prefix, an element's is the default one. */
        private String namespace(String qName, boolean element) {
            int colon = qName.indexOf(':');
            if (colon < 0 && !element)
                return null;
            return scopes.peek().get(colon < 0 ? "" : qName.substring(0, colon));
        }

        private void flushText() {
            if (text.length() > 0 && (!text.toString().isBlank()
                || !loadContext.getStripSource(new Name(current.getNamespaceURI(), current.getLocalName()))))
                current.appendChild(doc.createTextNode(text.toString()));
            text.setLength(0);
        }
    }
}
