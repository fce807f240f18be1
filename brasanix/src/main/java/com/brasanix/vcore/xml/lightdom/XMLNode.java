/*
 * Empty marker type that lets tags and text runs share one child list.
 */
package com.brasanix.vcore.xml.lightdom;

public interface XMLNode {

}
