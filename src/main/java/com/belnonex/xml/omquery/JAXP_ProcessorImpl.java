package com.belnonex.xml.omquery;

import com.jclark.xsl.dom.XMLProcessorImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Subclass of XMLProcessorImpl used by the DomQueryMgr class. Loads
 * XML documents through JAXP and looks up elements by ID. </p>
 */
public class JAXP_ProcessorImpl
  extends XMLProcessorImpl
{
  /**
   * One factory is shared by all loads, and each load creates its own DocumentBuilder from it.
   */
  private final DocumentBuilderFactory 	blderFactory;
  public JAXP_ProcessorImpl()
  {
    super();
    blderFactory= DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for prefixed names in queries to match element and attribute
    // names.
    blderFactory.setNamespaceAware( true);
    blderFactory.setValidating( false);
    // do not resolve external entities; unsupported features are ignored
    try {
      blderFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false);
    } catch (ParserConfigurationException e) {
    }
    // Each feature has its own try block, so a parser that rejects the first feature still gets
    // the second.
    try {
      blderFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
    } catch (ParserConfigurationException e) {
    }
  }

  /**
   * Returns the element in doc whose ID attribute matches idv.
   * 
   * This method is implemented using the Java reflection interface and
   * returns <tt>null</tt> if no suitable lookup method can be found or
   * invoked.
   * 
   * @param doc	a document object suppposedly created by this 
   *                  	class's load method
   * @param idv	the value of a tag's ID attribute that identifies
   *                  	a specific element node in doc
   */
  public Element getElementById( Document doc, String idv)
  {
    // The lookup goes through reflection so that neither candidate method is needed at compile
    // time.
    Method m= null;

    // try 'org.w3c.dom.Document.getElementById' first
    try {
      Class clazz= Class.forName( "org.w3c.dom.Document");
      Class[] arg_clz= new Class[1];
      arg_clz[0]= Class.forName( "java.lang.String");
      m= clazz.getDeclaredMethod( "getElementById", arg_clz);
    } catch (java.lang.ClassNotFoundException e) {
      // Without the DOM Document class there is nothing to look up, so the result is null.
      return null;
    } catch (java.lang.NoSuchMethodException e) {
      m= null;
    }

    // otherwise fall back to 'com.sun.xml.tree.DocumentEx.getElementExById'
    if (m == null) {
      try {
      Class clazz= Class.forName( "com.sun.xml.tree.DocumentEx");
      Class[] arg_clz= new Class[1];
      arg_clz[0]= Class.forName( "java.lang.String");
      m= clazz.getDeclaredMethod( "getElementExById", arg_clz);
    } catch (java.lang.ClassNotFoundException e) {
      return null;
    } catch (java.lang.NoSuchMethodException e) {
      return null;
    }
    }

    // The ID value is the only argument passed to the lookup method.
    Object[] args= new Object[1];
    args[0]= idv;

    Object result= null;
    // invoke method identified above on suppposedly input Document obj. 
    try {
      result= (m != null) ? m.invoke( doc, args) : null;
    } catch (java.lang.reflect.InvocationTargetException e) {
      return null;
    } catch (IllegalAccessException e) {
      // Method does not have proper visibility
      return null;
    }

    // Null when no element carries this ID. Otherwise the object is assumed to be an Element.
    return (Element)result;
  }

  /**
   * Load XML doc into a Document object using a namespace-aware,
   * non-validating parser. Returns <tt>null</tt> if no DocumentBuilder
   * can be created.
   */
  public Document load( InputSource src)
    throws IOException, SAXException
  {
    // Parse and I/O failures propagate as SAXException or IOException. Only a builder
    // configuration failure returns null.
    Document result= null;
    try {
      DocumentBuilder blder= this.blderFactory.newDocumentBuilder();
      result= blder.parse( src);
    } catch (ParserConfigurationException e) {
      result= null;
    }
    return result;
  }
}
