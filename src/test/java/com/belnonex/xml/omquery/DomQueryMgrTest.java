/*
 * Each test runs against a fresh parse of one small DOM document and a DomQueryMgr built over it.
 * The tests check four things: which nodes a query selects and in what order, typed results,
 * prefix maps and explicit contexts, and variables. They also check the functions the manager
 * supplies and which mistakes end in XSLException.
 */
package com.belnonex.xml.omquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.XSLException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DomQueryMgrTest {
    /**
     * The internal subset declares id as an ID attribute, which is what lets getElementById and
     * id() find the items. The fourth item is in urn:b, so an unprefixed //item selects only the
     * first three.
     */
    private static final String XML = "<!DOCTYPE list [<!ATTLIST item id ID #IMPLIED>]>"
        + "<list xmlns:b='urn:b'><item n='1' id='a'>one</item><item n='2' id='b'>two</item>"
        + "<item n='3' id='c'>three</item><b:item n='4'>four</b:item></list>";

    private final JAXP_ProcessorImpl processor = new JAXP_ProcessorImpl();
    private Document doc;
    private DomQueryMgr mgr;
    /**
     * These are the three no-namespace items, in document order, filled by load and used as
     * context nodes and variable values.
     */
    private Node[] items;

    @Before
    public void load() throws Exception {
        doc = processor.load(new InputSource(new StringReader(XML)));
        mgr = new DomQueryMgr(doc);
        List<Node> found = new ArrayList<>();
        // Building items through getNodesByXPath itself means a failure of the basic query breaks
        // every test at setup.
        for (Enumeration e = mgr.getNodesByXPath(doc, "//item"); e.hasMoreElements();)
            found.add((Node) e.nextElement());
        items = found.toArray(new Node[0]);
    }

    /**
     * Reads the enumeration to its end, once, keeping the text content of each node in the order
     * the enumeration gives.
     */
    private static List<String> texts(Enumeration e) {
        List<String> texts = new ArrayList<>();
        while (e.hasMoreElements())
            texts.add(((Node) e.nextElement()).getTextContent());
        return texts;
    }

    @Test
    public void selectsNodesInDocumentOrder() throws XSLException {
        // The comparison with @n is numeric, so n='1' drops out. A query that matches nothing
        // still gives an enumeration, just an empty one.
        assertEquals(List.of("two", "three"), texts(mgr.getNodesByXPath(doc, "//item[@n > 1]")));
        assertFalse(mgr.getNodesByXPath(doc, "//none").hasMoreElements());
    }

    @Test
    public void evaluatesBooleanNumberAndString() throws XSLException {
        Node list = doc.getDocumentElement();
        // The context is the list element, but //item starts from the root, so the count is 3; the
        // urn:b item is not counted.
        assertEquals(3.0, mgr.getNumberByXPath(list, "count(//item)"), 0);
        assertEquals("two", mgr.getStringByXPath(list, "string(//item[2])"));
        // The relative path item[3] is taken from the list element; its n of '3' compares equal to
        // the number 3.
        assertTrue(mgr.getBooleanByXPath(list, "item[3]/@n = 3"));
    }

    @Test
    public void resolvesPrefixesThroughTheMap() throws XSLException {
        // bind gives a new map and leaves the empty one unbound; the prefix x differs from the
        // document's b, so the prefix is resolved through the map rather than the document.
        NamespacePrefixMap map = mgr.getEmptyNamespacePrefixMap().bind("x", "urn:b");
        assertEquals(List.of("four"), texts(mgr.getNodesByXPath(doc, "//x:item", map)));
        // Only the b:item element is in urn:b, hence 1.
        assertEquals(1.0, mgr.getNumberByXPath(doc, "count(//x:*)", map), 0);
    }

    @Test
    public void contextGivesNodePrefixesPositionAndSize() throws XSLException {
        // Position 2 and size 5 are given outright, so position() and last() report them though no
        // five-node list exists.
        XPathContext context = mgr.createXPathContext(doc.getDocumentElement(),
            mgr.getEmptyNamespacePrefixMap().bind("x", "urn:b"), 2, 5);
        assertEquals("2 5 four", mgr.getStringByXPath("concat(position(), ' ', last(), ' ', x:item)", context));
        // A context made without arguments is filled in afterwards; with position 3 equal to size
        // 3, position() = last() holds.
        context = mgr.createXPathContext();
        context.setDomNode(items[0]);
        context.setPosition(3);
        context.setSize(3);
        assertTrue(mgr.getBooleanByXPath("position() = last()", context));
    }

    @Test
    public void variablesOfEachKind() throws XSLException {
        // No prefix map is given here, so every name below is unprefixed.
        XPathContext context = mgr.createXPathContext(doc, null);
        context.addBooleanVariable("b", true);
        context.addNumberVariable("n", 2);
        context.addStringVariable("s", "x");
        context.addSingleNodeVariable("one", items[0]);
        // Judging by the assertion, count($rest) is 2 and $rest[2] is 'three', so this binds
        // items[1] and items[2].
        context.addNodeArrayVariable("rest", items, 1, 2);
        // $twice holds an expression rather than a value; with $n at 2 it gives 4, printed by
        // concat as '4'.
        context.addVariable("twice", "$n * 2");
        assertEquals("true 4 x one 2 three", mgr.getStringByXPath(
            "concat($b, ' ', $twice, ' ', $s, ' ', $one, ' ', count($rest), ' ', $rest[2])", context));
        // the newest binding wins, and an expression variable is evaluated again at each query
        context.addNumberVariable("n", 3);
        assertEquals(6.0, mgr.getNumberByXPath("$twice", context), 0);
        // Once every binding is dropped, $n is undefined and evaluating it fails.
        context.resetVariableSet();
        assertThrows(XSLException.class, () -> mgr.getNumberByXPath("$n", context));
    }

    @Test
    public void expressionContextAnswersCurrentSystemPropertyAndDocument() throws XSLException {
        // items[1] has n='2'; current() stays that item inside the predicate, where the context
        // node is each sibling, so only 'one' qualifies.
        assertEquals(List.of("one"), texts(mgr.getNodesByXPath(items[1], "../item[@n < current()/@n]")));
        // An unknown system property yields the empty string rather than an error.
        assertEquals("", mgr.getStringByXPath(doc, "system-property('version')"));
        XSLException e = assertThrows(XSLException.class, () -> mgr.getNodesByXPath(doc, "document('a.xml')"));
        assertEquals("document() feature currently not implemented.", e.getMessage());
    }

    @Test
    public void harmlessMistakesEndInXSLException() {
        // The four cases are a syntax error, an unbound prefix, an undefined variable, and a
        // number where a node-set is required.
        for (String xpath : List.of("//item[", "//y:item", "$undefined", "count(//item)"))
            assertThrows(xpath, XSLException.class, () -> mgr.getNodesByXPath(doc, xpath));
    }

    @Test
    public void findsElementsById() throws XSLException {
        // This lookup depends on the DTD's ID declaration; an id that no element carries gives
        // null.
        assertEquals("two", processor.getElementById(doc, "b").getTextContent());
        assertNull(processor.getElementById(doc, "z"));
        // id() splits its argument on whitespace and returns the nodes in document order, not
        // argument order.
        assertEquals(List.of("one", "three"), texts(mgr.getNodesByXPath(doc, "id('c a')")));
    }
}
