/*
 * Holds one immutable run of text and the tag that contains it; the constructor does not store the
 * sibling position.
 */
package com.brasanix.vcore.xml.lightdom;

public class Text implements XMLNode {
  private final String cSText;
  private final XMLTag coParent;

  public Text(String pSText, XMLTag poParent, int piSiblingPos) {
    cSText = pSText;
    coParent = poParent;
  }

  public String getText() {
    return cSText;
  }

  public XMLTag getParent() {
    return coParent;
  }

  public String toString() {
    return cSText;
  }
}
