package com.brasanix.vcore.xml.lightdom;

/**
 * Document of the light DOM: holds the root tag of a parsed fragment.
 */
public class LightDocument {
  private final XMLTag coRootTag;

  public LightDocument(XMLTag poRootTag) {
    coRootTag = poRootTag;
  }

  public XMLTag getRootTag() {
    return coRootTag;
  }
}
