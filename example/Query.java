// Example: prints the nodes that an XPath expression selects in an XML file, or the expression's
// string value when it is not a node-set.
//   java -cp <classpath> example/Query.java <file.xml> <xpath>

import com.belnonex.xml.omquery.DomQueryMgr;
import com.belnonex.xml.omquery.JAXP_ProcessorImpl;
import com.jclark.xsl.om.XSLException;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class Query {
    public static void main(String[] args) throws Exception {
        Document doc = new JAXP_ProcessorImpl().load(new InputSource(args[0]));
        DomQueryMgr mgr = new DomQueryMgr(doc);
        Enumeration nodes;
        try {
            nodes = mgr.getNodesByXPath(doc, args[1]);
        } catch (XSLException notNodeSet) {
            System.out.println(mgr.getStringByXPath(doc, args[1]));
            return;
        }
        while (nodes.hasMoreElements()) {
            Node n = (Node) nodes.nextElement();
            System.out.println(n.getNodeName() + ": " + n.getTextContent());
        }
    }
}
