/*
 * Builds a lightweight element tree and renders it back as markup. Each tag keeps its name, a copy
 * of its attributes, its parent and an ordered list of child tags and text runs. The caller
 * attaches children with addChild, and the parent link is fixed at construction.
 */
package com.brasanix.vcore.xml.lightdom;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XMLTag implements XMLNode{
  private final String cSName;
  private final Attributes coAttributes;
  private final XMLTag coParent;
  /**
   * Created on the first addChild, so null means no children; the readers treat null as empty.
   */
  private ArrayList<XMLNode> coChildren;

  /**
   * piSiblingPos is not stored. The attributes are copied into an AttributesImpl, so later changes
   * to the passed object don't reach the tag.
   */
  public XMLTag(String pSName, Attributes poAttributes, XMLTag poParent, int piSiblingPos) {
    cSName = pSName;
    if (poAttributes != null) {
      coAttributes = new AttributesImpl(poAttributes);
    } else {
      coAttributes = null;
    }
    coParent = poParent;
  }

  /**
   * The attribute accessors and toString need a tag built with non-null attributes; with null they
   * throw NullPointerException.
   */
  public String getAttribute(String pSName) {
    return coAttributes.getValue(pSName);
  }

  public String getAttribute(int piIndex) {
    return coAttributes.getValue(piIndex);
  }

  public int getAttributesCount() {
    return coAttributes.getLength();
  }

  public String getAttributeName( int piIndex ) {
  	return coAttributes.getQName( piIndex );
  }

  public String getName() {
    return cSName;
  }

  public XMLTag getParent() {
    return coParent;
  }

  public int getChildrenCount() {
    if (coChildren == null)
      return 0;
    else
      return coChildren.size();
  }

  public boolean containsChildren() {
    return coChildren != null && !coChildren.isEmpty();
  }

  public void addChild(XMLNode poNode) {
    if (coChildren == null)
      coChildren = new ArrayList<XMLNode>();
    coChildren.add(poNode);
  }

  public XMLNode getChild(int piPos) {
    if (coChildren == null || piPos < 0 || piPos > coChildren.size())
      throw new IndexOutOfBoundsException();
    return coChildren.get(piPos);
  }

  public Iterator<XMLNode> childrenIterator() {
    if (coChildren == null)
      return (new ArrayList<XMLNode>()).iterator();
    return coChildren.iterator();
  }

  @Override
  public String toString() {
    StringBuffer lSBuffer = new StringBuffer();
    lSBuffer.append('<').append(cSName);

    // Dump attributes
    int loIter = coAttributes.getLength();
    // Walks from the last attribute to the first, so attributes a='1' then b='2' print as <t b='2'
    // a='1'.
    while (loIter-- > 0)
      lSBuffer.append(' ').append(coAttributes.getQName(loIter)).append("='").
        append(coAttributes.getValue(loIter)).append('\'');

    // A tag with no children renders self-closed, as <br/> followed by a newline.
    if (coChildren == null || coChildren.isEmpty()) {
      lSBuffer.append("/>\n");
      return lSBuffer.toString();
    }

    lSBuffer.append(">\n");

    // Children, then closing tag
    int liNbSize = coChildren.size();
    // Each child renders through its own toString: text runs as raw text, nested tags recursively.
    for (loIter = 0; loIter < liNbSize; loIter++)
      lSBuffer.append(coChildren.get(loIter).toString());
    lSBuffer.append("</").append(cSName).append(">\n");
    return lSBuffer.toString();
  }
}
