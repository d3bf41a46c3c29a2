// Stand-in for XT's com.jclark.xsl.expr.ExprParser, written for omquery from its callers. Jaxen
// compiles each expression and evaluates it over the DOM that the dom.NodeBase nodes wrap: an
// org.jaxen.Context carries the position and size of the ExprContext, a VariableContext its
// variables, a FunctionContext its current(), system-property() and document() beside XPath's core
// functions, and a NamespaceContext the prefix map of the node that the expression was parsed at.
package com.jclark.xsl.expr;

import com.jclark.xsl.dom.NodeBase;
import com.jclark.xsl.dom.RootNode;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.jaxen.Context;
import org.jaxen.ContextSupport;
import org.jaxen.FunctionCallException;
import org.jaxen.FunctionContext;
import org.jaxen.JaxenException;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom.DOMXPath;
import org.jaxen.expr.Expr;
import org.jaxen.function.BooleanFunction;
import org.jaxen.function.NumberFunction;
import org.jaxen.function.StringFunction;
import org.w3c.dom.DOMException;

public class ExprParser {
    private static final FunctionContext CORE_FUNCTIONS = new XPathFunctionContext(false);

    public static BooleanExpr parseBooleanExpr(Node node, String expr, VariableSet locals)
        throws XSLException {
        Query q = new Query(node, expr, locals);
        return (n, c) -> BooleanFunction.evaluate(q.eval(n, c), root(n).navigator);
    }

    public static NumberExpr parseNumberExpr(Node node, String expr, VariableSet locals)
        throws XSLException {
        Query q = new Query(node, expr, locals);
        return (n, c) -> NumberFunction.evaluate(q.eval(n, c), root(n).navigator);
    }

    public static StringExpr parseStringExpr(Node node, String expr, VariableSet locals)
        throws XSLException {
        Query q = new Query(node, expr, locals);
        return (n, c) -> StringFunction.evaluate(q.eval(n, c), root(n).navigator);
    }

    public static NodeSetExpr parseNodeSetExpr(Node node, String expr, VariableSet locals)
        throws XSLException {
        Query q = new Query(node, expr, locals);
        return (n, c) -> {
            Object value = q.eval(n, c);
            if (!(value instanceof List))
                throw new XSLException("not a node-set: " + expr);
            return nodes((List<?>) value, root(n));
        };
    }

    public static VariantExpr parseVariantExpr(Node node, String expr, VariableSet locals)
        throws XSLException {
        Query q = new Query(node, expr, locals);
        return (n, c) -> {
            Object value = q.eval(n, c);
            if (value instanceof List)
                return new NodeSetVariant(nodes((List<?>) value, root(n)));
            if (value instanceof Boolean)
                return new BooleanVariant((Boolean) value);
            if (value instanceof Number)
                return new NumberVariant(((Number) value).doubleValue());
            return new StringVariant((String) value);
        };
    }

    private static RootNode root(Node node) {
        return ((NodeBase) node).getRoot();
    }

    /** The nodes in document order, which Jaxen leaves to the functions that give them, as id(). */
    private static NodeIterator nodes(List<?> domNodes, RootNode root) {
        Node[] nodes = new Node[domNodes.size()];
        for (int i = 0; i < nodes.length; i++)
            nodes[i] = new NodeBase((org.w3c.dom.Node) domNodes.get(i), root);
        try {
            Arrays.sort(nodes, (a, b) -> a == b ? 0 : (((NodeBase) b).domNode.compareDocumentPosition(
                ((NodeBase) a).domNode) & org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING) != 0 ? 1 : -1);
        } catch (DOMException e) {
            // Jaxen's namespace nodes have no document position: its own order stands
        }
        return new ArrayNodeIterator(nodes, 0, nodes.length);
    }

    /** An expression compiled by Jaxen, with the prefixes and local variables it was parsed with. */
    private static final class Query {
        private final Expr expr;
        private final NamespacePrefixMap prefixes;
        private final VariableSet locals;

        Query(Node node, String expr, VariableSet locals) throws XSLException {
            try {
                this.expr = new DOMXPath(expr).getRootExpr();
            } catch (JaxenException e) {
                throw new XSLException(e.getMessage());
            }
            this.prefixes = node.getNamespacePrefixMap();
            this.locals = locals;
        }

        /** Jaxen's value of the expression at node: a Boolean, Number, String or List of DOM nodes. */
        Object eval(Node node, ExprContext ec) throws XSLException {
            NodeBase start = (NodeBase) node;
            VariableContext variables = (uri, prefix, localName) -> {
                Name name = new Name(uri, localName);
                try {
                    Variant value = locals.contains(name) ? ec.getLocalVariableValue(name)
                        : ec.getGlobalVariableValue(name);
                    if (value == null)
                        throw new XSLException("undefined variable $" + localName);
                    return value.value();
                } catch (XSLException e) {
                    throw (UnresolvableException) new UnresolvableException(e.getMessage()).initCause(e);
                }
            };
            FunctionContext functions = (uri, prefix, localName) -> {
                if (uri != null || !List.of("current", "system-property", "document").contains(localName))
                    return CORE_FUNCTIONS.getFunction(uri, prefix, localName);
                return (context, args) -> {
                    try {
                        return call(localName, args, start, ec);
                    } catch (XSLException | MalformedURLException e) {
                        throw new FunctionCallException(e);
                    }
                };
            };
            Context context = new Context(new ContextSupport(prefixes::getNamespace, functions,
                                                             variables, start.getRoot().navigator));
            context.setNodeSet(List.of(start.domNode));
            context.setPosition(ec.getPosition());
            context.setSize(ec.getLastPosition());
            try {
                return expr.evaluate(context);
            } catch (JaxenException e) {
                throw e.getCause() instanceof XSLException ? (XSLException) e.getCause()
                    : new XSLException(e.getMessage());
            }
        }

        private Object call(String function, List<?> args, NodeBase start, ExprContext ec)
            throws XSLException, MalformedURLException {
            if (function.equals("current"))
                return List.of(((NodeBase) ec.getCurrent(start)).domNode);
            String arg = StringFunction.evaluate(args.get(0), start.getRoot().navigator);
            if (function.equals("system-property"))
                return ec.getSystemProperty(prefixes.expandAttributeName(arg, start)).value();
            // document(): a relative URI is taken from the working directory
            return new NodeSetVariant(ec.getDocument(new URL(new URL("file:"), arg), null)).value();
        }
    }
}
