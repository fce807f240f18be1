package com.brasanix.vcore.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

//---------------------------------------------------
/**
 * <p> An abstract class that is used to assemble some <code>Hint</code>s&mdash;actually
 *     defines <code>Key</code> and <code>Value</code> pairs. </p>
 *
 * @see java.awt.RenderingHints
 */
public abstract class GenericHints<K extends GenericHints.Key> implements Map<K, Object>, Cloneable
{
  //------------------------------
  /**
   * <p> The {@link GenericHints.Key} abstract base class specifies the method that
   *     must be provided to allow a arbitrary
   *     object to be used as a <code>GenericHints</code> key.</p>
   */
  public abstract static class Key
  {
    /**
     * Shared by every Key subclass and guarded by the synchronized recordIdentity. Weak references
     * let keys be collected, and a collected entry is simply replaced.
     */
    private static HashMap<String, WeakReference<Key>> coIdentityMap = new HashMap<String, WeakReference<Key>>(17);
    
    /**
     * Only a second live key of the same class with the same private key is rejected. A collected
     * key, or a key of another class with the same identity string, is overwritten.
     */
    private static synchronized void recordIdentity(Key poKey)
    {
      String lSIdentity = poKey.getIdentity();
      WeakReference<Key> loOtherRef = coIdentityMap.get(lSIdentity);

      if (loOtherRef != null)
      {
        // an identity was already recorded; is its key still alive?
        Key loOtherKey = loOtherRef.get();
        if (loOtherKey == null || loOtherKey.getClass() != poKey.getClass())
        {
          coIdentityMap.put(lSIdentity, new WeakReference<Key>(poKey));
          return;
        }
        // fail for identity collisions:
        // two live keys of the same class with the same private key.
        throw new IllegalArgumentException(lSIdentity + " already registered");
      }
      coIdentityMap.put(lSIdentity, new WeakReference<Key>(poKey));
    }
    // -----------------------------------------------------------
    private int ciPrivateKey;

    // -----------------------------------------------------------
    /**
     * <p> Construct a <code>GenericHints.Key</code>.</p>
     *
     * @param  piPrivateKey  Keys for different objects must be distinct integers.
     */
    protected Key(int piPrivateKey)
    {
      // private keys must be distinct so we can differentiate values.
      this.ciPrivateKey = piPrivateKey;
      // Called from the constructor before any subclass field is set. getIdentity may therefore
      // rely only on getClass() and ciPrivateKey, which is assigned just above.
      recordIdentity(this);
    }

    // ----------------------------------------------------------------
    /**
     * <p>Represents the identity of this <code>Key</code>.</p>
     */
    private String getIdentity()
    {
      // The identity is the class name, the identity hash of the Class object and the private key,
      // so equal class names from different class loaders normally give different identities.
      return getClass().getName() + "@" + System.identityHashCode(getClass()) + ":" +
             ciPrivateKey;
    }

    // ----------------------------------------------------------------
    /**
     * <p> Returns <code>true</code> if the specified <code>Object</code> is a
     *     compatible value for this <code>Key</code>.</p>
     *
     * @param poValue  The <code>Object</code> to test its compatibility.
     */
    public abstract boolean isCompatibleValue(Object poValue);

    // ----------------------------------------------------------------
    /**
     * <p> Returns the private int of this key. Different keys must be distinct so
     *     that we have one value per key.</p>
     */
    protected final int intKey()
    {
      return ciPrivateKey;
    }

    // -------------------------------------------------------------
    /**
     * <p> Returns <code>System.identityHashCode(this)</code>.</p>
     */
    public final int hashCode()
    {
      // Hash and equality are identity-based and final: a hint map finds a value only through the
      // very Key instance used to store it.
      return System.identityHashCode(this);
    }

    // -------------------------------------------------------------
    /** 
     * <p> Returns <code>true</code> only if this is the same object as the argument; 
     *     that is, <code>==</code> anchors equality relationships for 
     *     <code>GenericHints.Key</code>s.</p> */
    public final boolean equals(Object poObject)
    {
      if (this == poObject)
      {
        return true;
      }
      return false;
    }
  } // T H E   E N D   abstract class GenericHints.Key

  /** Data is stored in a <code>HashMap</code>. */
  HashMap<K, Object> coHintMap;

  //------------------------------
  /**
   * <p> Construct a <code>GenericHints</code> object, using hint keys and values from
   *     the specified <code>Map</code> first.</p>
   *
   * @param  poInit The specified <code>Map</code> object.
   */
  protected GenericHints(Map<K, ?> poInit)
  {
    coHintMap = new HashMap<K, Object>(7);
    if (poInit != null)
    {
      // contents won't be validated; client is trusted.
      coHintMap.putAll(poInit);
    }
  }

  //------------------------------
  /**
   * <p> Construct a <code>GenericHints</code> object, using hint key and value.</p>
   *
   * @param poKey The specified <code>K</code> key object.
   * @param poValue The specified <code>Object</code> object.
   */
  protected GenericHints(K poKey, Object poValue)
  {
    // Like the Map constructor, this stores the value without calling isCompatibleValue.
    coHintMap = new HashMap<K, Object>(7);
    coHintMap.put(poKey, poValue);
  }

  //------------------------------
  /**
   * <p> Returns the number of hints values.</p>
   */
  public int size()
  {
    return coHintMap.size();
  }

  //------------------------------
  /**
   * <p> Returns <code>true</code> if empty.</p>
   */
  public boolean isEmpty()
  {
    return coHintMap.isEmpty();
  }

  //------------------------------
  /**
   * <p> Returns <code>true</code> if the key is in the hints.</p>
   *
   * @param  poKey  The key to test.
   */
  public boolean containsKey(Object poKey)
  {
    // Anything but a Key, null included, throws ClassCastException instead of returning false.
    if (!(poKey instanceof Key))
    {
      throw new ClassCastException();
    }
    return coHintMap.containsKey(poKey);
  }

  //------------------------------
  /**
   * <p> Returns <code>true</code> if the value is in the hints.</p>
   *
   * @param poValue The value to test.
   */
  public boolean containsValue(Object poValue)
  {
    return coHintMap.containsValue(poValue);
  }

  //------------------------------
  /**
   * <p> Returns the value that corresponds to the specified key.</p>
   *
   * @param  poKey The mapping key.
   */
  public Object get(Object poKey)
  {
    // Same check as containsKey: null or a non-Key throws ClassCastException.
    if (!(poKey instanceof Key))
    {
      throw new ClassCastException();
    }
    return coHintMap.get(poKey);
  }

  //------------------------------
  /**
   * <p> Stores the specified value under the specified key.</p>
   *
   * <p> The value replaces any existing value for that key in the
   *      current <code>GenericHints</code>.</p>
   *
   * @param  poKey The specified key at which to add.
   * @param  poValue The specified hint value.
   */
  public Object put(K poKey, Object poValue)
  {
    // A rejected value leaves the map unchanged. A null key throws NullPointerException here.
    if (!poKey.isCompatibleValue(poValue))
    {
      throw new IllegalArgumentException(poValue + " incompatible with " + poKey);
    }
    return (coHintMap.put(poKey, poValue));
  }

  //------------------------------
  /**
   * <p> Adds a copy of the argument hints to the current <code>GenericHints</code>.</p>
   *
   * <p> The argument hints key/value pairs replace any existing key/value pairs in the
   *     current <code>GenericHints</code>.</p>
   *
   * @param  poHints The <code>GenericHints</code> values to be added, replacing
   *         existing values.
   */
  public void add(GenericHints<K> poHints)
  {
    // Entries are copied without calling isCompatibleValue.
    coHintMap.putAll(poHints.coHintMap);
  }

  //------------------------------
  /**
   * <p> Clears the current <code>GenericHints</code>: all key/value pairs are removed.</p>
   */
  public void clear()
  {
    coHintMap.clear();
  }

  //------------------------------
  /**
   * <p> Removes the object stored under the specified key.</p>
   */
  public Object remove(Object poKey)
  {
    // Unlike get, any object is accepted; a non-Key finds nothing and returns null.
    return ( coHintMap.remove(poKey) );
  }

  //------------------------------
  /**
   * <p> Copies all of the mappings from the specified map to this map.<br>
   *     These mappings will replace any mappings that this map had for any of the
   *     keys currently in the specified map.</p>
   *
   * @param poMap Mappings to be stored in this map.
   */
  @SuppressWarnings("unchecked")
  public void putAll(Map<? extends K, ? extends Object> poMap)
  {
    // Optimize if it's another GenericHints object
    if (!(poMap instanceof GenericHints))
    {
      // Plain maps go through put, so each value is checked. An incompatible entry throws after
      // the earlier entries have already been stored.
      for (Map.Entry<? extends K, ? extends Object> loEntry : poMap.entrySet())
      {
        this.put( loEntry.getKey(), loEntry.getValue() );
      }
      return;
    }
    // Another GenericHints is copied directly, without value checks.
    coHintMap.putAll( ((GenericHints)poMap).coHintMap );
  }

  //------------------------------
  /**
   * <p> Returns a set view of the keys contained in this map.<br>
   *     The returned set is exactly that backing the map, so changes in the map are
   *     reflected in the set, and vice-versa.<br>
   *     If the map is modified while an iteration over the set is in progress, the
   *     results of the iteration are undefined.<br>
   *     The set supports element removal, which removes the corresponding mapping from
   *     the map, via the <code>Iterator.remove</code>, <code>Set.remove</code>,
   *     <code>removeAll</code>, <code>retainAll</code>, and <code>clear</code>
   *     operations.<br>
   *     It does not support addition of elements via the <code>add</code> or
   *     <code>addAll</code> operations. </p>
   */
  public Set<K> keySet()
  {
    return coHintMap.keySet();
  }

  //------------------------------
  /**
   * <p> Returns a collection view of the values contained in this map.<br>
   *     The returned collection is exactly that backing the map, so changes in the map
   *     are reflected in the collection, and vice-versa.<br>
   *     If the map is modified while an iteration over the collection is in progress,
   *     the results of the iteration are undefined.<br>
   *     The collection supports element removal, which removes the corresponding
   *     mapping from the map, via the <code>Iterator.remove</code>,
   *     <code>Collection.remove</code>, <code> removeAll</code>, <code>retainAll</code>,
   *     and <code>clear</code> operations.<br>
   *     It does not support addition of elements via the <code>add</code> or
   *     <code>addAll</code> operations.</p>
   */
  public Collection<Object> values()
  {
    return coHintMap.values();
  }

  //------------------------------
  /**
   * <p> Returns an unmodifiable set view of the mappings contained in this map.<br>
   *     Changes in the map are reflected in the set.<br>
   *     If the map is modified while an iteration over the set is in progress, the
   *     results of the iteration are undefined.<br>
   *     The set supports neither removal nor addition of elements.</p>
   */
  public Set<Map.Entry<K, Object>> entrySet()
  {
    // The unmodifiable wrapper makes Entry.setValue throw, so no value reaches the map through
    // this view without the check in put.
    return Collections.unmodifiableMap( coHintMap ).entrySet();
  }

  //------------------------------
  /**
   * <p> Compares this object with the specified object for equality.  Returns
   *     <code>true</code> if the Object is a <code>GenericHints</code> or a
   *     <code>Map</code> with the same mappings.</p>
   *
   * @param  poObject  The Object to be compared.
   */
  public boolean equals(Object poObject)
  {
    // Equal to any Map with the same mappings. hashCode comes from the same HashMap, so equals and
    // hashCode stay consistent with plain maps.
    if (poObject instanceof GenericHints)
    {
      return (coHintMap.equals( ((GenericHints) poObject).coHintMap ));
    }
    if (poObject instanceof Map)
    {
      return (coHintMap.equals(poObject));
    }
    return false;
  }

  //------------------------------
  /**
   * <p> Returns the hash code value for this <code>Map</code>.</p>
   */
  public int hashCode()
  {
    return coHintMap.hashCode();
  }

  //------------------------------
  /**
   * <p> Clones the <code>GenericHints</code> object.</p>
   */
  public Object clone()
  {
    try
    {
       // super.clone copies the field by reference. Cloning the HashMap gives the copy its own
       // mappings, while keys and values stay shared.
       GenericHints<K> loGH = (GenericHints<K>) super.clone();

       if (coHintMap != null) loGH.coHintMap = (HashMap<K,Object>) coHintMap.clone();
       return (loGH);
    }
    catch (CloneNotSupportedException e)
    {
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }

  //------------------------------
  /**
   * <p> Returns the string representation of the hints map.</p>
   */
  public String toString()
  {
    if (coHintMap == null)
    {
      return getClass().getName() + "@" + this.hashCode() + " (0 hints)";
    }
    return coHintMap.toString();
  }

}
