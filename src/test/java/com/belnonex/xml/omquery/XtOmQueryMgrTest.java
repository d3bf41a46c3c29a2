/*
 * Loads XML from a string into XtOmQueryMgr's own tree and queries it, printing each selected node
 * as namespace, local part and data, or as data alone when the node has no name.
 */
package com.belnonex.xml.omquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jclark.xsl.om.Node;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;
import org.xml.sax.InputSource;

public class XtOmQueryMgrTest {
    private static List<String> read(Enumeration e) {
        List<String> nodes = new ArrayList<>();
        while (e.hasMoreElements()) {
            Node n = (Node) e.nextElement();
            // Text nodes have no name and print their data alone; elements have null data, which
            // prints as 'null'.
            nodes.add(n.getName() == null ? n.getData()
                      : n.getName().getNamespace() + " " + n.getName().getLocalPart() + " " + n.getData());
        }
        return nodes;
    }

    @Test
    public void selectsNodesOfItsOwnTree() throws Exception {
        XtOmQueryMgr mgr = new XtOmQueryMgr();
        Node root = mgr.load(new InputSource(new StringReader(
            "<list xmlns='urn:a' xmlns:b='urn:b'><item n='1'>one</item><b:item b:n='2'>two</b:item></list>")));
        // The default namespace urn:a applies to the unprefixed item, and b:item is in urn:b.
        assertEquals(List.of("urn:a item null", "urn:b item null"), read(mgr.getNodesByXPath(root, "/*/*")));
        // The unprefixed attribute n is in no namespace despite the default, hence the empty
        // namespace before 'n'. The xmlns declarations are not among the nodes //@* returns.
        assertEquals(List.of(" n 1", "urn:b n 2"), read(mgr.getNodesByXPath(root, "//@*")));
        assertEquals(List.of("one", "two"), read(mgr.getNodesByXPath(root, "//text()")));
        // Unbalanced tags make load throw IOException.
        assertThrows(java.io.IOException.class, () -> mgr.load(new InputSource(new StringReader("<a><b></a>"))));
    }
}
