package com.belnonex.xml.omquery;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.SafeNodeIterator;

import java.net.URL;

//## auxiliary classes
/**
 * Implementation of the Node interface.
 * A trivial node object that is used as a
 * placeholder for namespace prefix mappings.
 */
class MyNode
  implements Node
{
  /**
   * The only state this node carries; the expression parser takes prefix bindings from it.
   */
  NamespacePrefixMap nspm;

  public int compareTo( Node other)
  // do no comparison, always return "same node"
  { return 0; }

  /**
   * Navigation and content methods all return null, false or 0, since this node only carries a
   * prefix map.
   */
  public Node getAttribute( Name name)
  { return null; }

  public String getAttributeValue( Name name)
  { return null; }

  public SafeNodeIterator getAttributes()
  { return null; }

  public SafeNodeIterator getChildren()
  { return null; }

  public String getData()
  { return null; }

  public Node getElementWithId( String id)
  { return null; }

  public SafeNodeIterator getFollowingSiblings()
  { return null; }

  public String getGeneratedId()
  { return null; }

  public int getLineNumber()
  { return 0; }

  public Name getName()
  { return null; }

  public NamespacePrefixMap getNamespacePrefixMap()
  { return nspm; }

  public Node getParent()
  { return null; }

  /**
   * Acts as its own root because it has no parent.
   */
  public Node getRoot()
  { return this; }

  public String getUnparsedEntityURI( String uri)
  { return null; }

  public boolean isId( String id)
  { return false; }

  public URL getURL()
  { return null; }

  /**
   * Constructor method -- create a MyNode object holding the given
   * namespace prefix map
   */
   public MyNode( NamespacePrefixMap nm)
   { this.nspm= nm; }

  /**
   * Constructor method -- create an empty, "global root" MyNode object for 
   * a default namespace prefix map
   */
  public MyNode( NameTable nmtbl)
  {
    // Used when no map is given, so any prefix in the expression cannot be resolved.
    nspm= nmtbl.getEmptyNamespacePrefixMap();
  }

  boolean canStrip() { return false; }

  public byte getType()
  {
    return 3;		// arbitrary
  }

}
