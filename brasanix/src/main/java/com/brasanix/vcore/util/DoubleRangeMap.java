/*
 * Maps intervals of double keys to values using three parallel arrays: sorted bounds, one value
 * for each open gap between neighbouring bounds, and one value for each bound itself, which holds
 * the value only when that bound was put as inclusive. put splices new bounds into fresh copies of
 * all three arrays, drops any bounds the new interval covers, and gives both pieces of a split
 * interval their old value. get finds a key by binary search in the bounds. All three arrays are
 * null together while the map is empty, and the methods that read them test only the bounds array
 * for that.
 */
package com.brasanix.vcore.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DoubleRangeMap
{
  /**
   * Interval bounds in ascending order, as the Arrays.binarySearch calls in get and put need; a
   * key equal to one of them is answered from caoTriggersValues.
   */
  private double[] cadTriggers;

  /**
   * Entry i is the value for keys strictly between cadTriggers[i] and cadTriggers[i+1], so this
   * array always has one entry fewer than the bounds; gaps that no put covered hold null.
   */
  private Object[] caoRangeValues;

  /**
   * Entry i is the value for a key exactly equal to cadTriggers[i]: the interval value if that
   * bound was put as inclusive, otherwise null.
   */
  private Object[] caoTriggersValues;

  public void clear()
  {
    // Nulling all three arrays restores the empty state, which the other methods detect through
    // cadTriggers alone.
    cadTriggers = null;
    caoRangeValues = null;
    caoTriggersValues = null;
  }

  /**
   * Compares by identity (==) against the interval values, so an equal but distinct object is not
   * found.
   */
  public boolean containsValue(Object poValue)
  {
    if (cadTriggers == null) return false;
    int i = caoRangeValues.length;
    while (i-- > 0)
    {
      if (poValue == caoRangeValues[i])
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Example after put(1, true, 5, false, A): get(3) misses the search, and its insertion point 1
   * selects caoRangeValues[0] = A. get(5) hits index 1 and returns the null stored for the
   * exclusive bound. get(0) and get(9) fall outside all bounds and return null.
   */
  public Object get(double pdValue)
  {
    if (cadTriggers == null) return null;
    int liPosition = java.util.Arrays.binarySearch(cadTriggers, pdValue);
    if (liPosition >= 0) return caoTriggersValues [liPosition];

    // liPosition negative
    liPosition = -liPosition-1;
    // Insertion point 0 lies below the lowest bound and cadTriggers.length lies above the highest,
    // so neither has an interval; any other point p selects the interval between bounds p-1 and p.
    if ( (liPosition != 0) && (liPosition != cadTriggers.length) )
      return caoRangeValues[liPosition-1];

    return null;
  }

  public boolean isEmpty()
  {
    if (cadTriggers == null) return true;
    return false;
  }

  /**
   * Treats pdFirstRangeBound as the lower bound and pdSecondRangeBound as the upper one; the
   * splicing below relies on that order and nothing checks it. A later put overwrites the parts of
   * earlier intervals that it covers.
   */
  public void put(double pdFirstRangeBound,
                  boolean pbFirstBoundInclusive,
                  double pdSecondRangeBound,
                  boolean pbSecondBoundInclusive, Object poValue)
  {
    if (cadTriggers == null)
    {
      // The first interval needs two bounds and the one value between them.
      cadTriggers = new double[] { pdFirstRangeBound, pdSecondRangeBound };
      caoRangeValues = new Object[] { poValue };
      caoTriggersValues = new Object[] { pbFirstBoundInclusive ? poValue : null,
                                         pbSecondBoundInclusive ? poValue : null };
    }
    else
    {
      // liFirstPos and liSecondPos become the index where each bound is, or would be inserted, in
      // the current bounds.
      int liFirstPos = java.util.Arrays.binarySearch(cadTriggers, pdFirstRangeBound);
      if (liFirstPos < 0) liFirstPos = -liFirstPos-1;
      int liSecondPos = java.util.Arrays.binarySearch(cadTriggers, pdSecondRangeBound);
      if (liSecondPos < 0) liSecondPos = -liSecondPos-1;
      // Counts the new bounds to splice in. The second bound is not counted when it equals the
      // bound already at its position, and that bound then keeps its stored bound value.
      int liTriggerToAdd = 0;

      if ( (liFirstPos == 0) || (pdFirstRangeBound !=cadTriggers[liFirstPos-1]) )
        liTriggerToAdd++;

      if ( (liSecondPos == cadTriggers.length) || (pdSecondRangeBound !=cadTriggers[liSecondPos]) )
        liTriggerToAdd++;

      // Equal positions mean no existing bound lies strictly inside the new interval, so nothing
      // is removed and the new bounds are inserted side by side.
      if (liFirstPos == liSecondPos)
      {
        double[] ladTriggers = new double[cadTriggers.length+liTriggerToAdd];
        if (liFirstPos > 0)
          System.arraycopy(cadTriggers, 0, ladTriggers, 0, liFirstPos);
        ladTriggers[liFirstPos] = pdFirstRangeBound;
        if (liTriggerToAdd == 2) ladTriggers[liFirstPos+1] = pdSecondRangeBound;
        if (cadTriggers.length-liFirstPos > 0)
          System.arraycopy(cadTriggers, liFirstPos, ladTriggers,
                           liFirstPos+liTriggerToAdd,
                           cadTriggers.length-liFirstPos);
        cadTriggers = ladTriggers;

        Object[] laoValues = new Object[caoTriggersValues.length+liTriggerToAdd];
        if (liFirstPos > 0)
          System.arraycopy(caoTriggersValues, 0, laoValues, 0, liFirstPos);
        laoValues[liFirstPos] = pbFirstBoundInclusive ? poValue : null;
        if (liTriggerToAdd == 2) laoValues[liFirstPos+1] = pbSecondBoundInclusive ? poValue : null;
        if (caoTriggersValues.length-liFirstPos > 0)
          System.arraycopy(caoTriggersValues, liFirstPos, laoValues,
                           liFirstPos+liTriggerToAdd,
                           caoTriggersValues.length-liFirstPos);
        caoTriggersValues = laoValues;

        // When two bounds are added, the interval values take one of three shapes, shown for
        // existing bounds [10,20] with value X: put(1,5) gives [v,null,X], put(30,40) gives
        // [X,null,v], and put(12,15) gives [X,v,X].
        laoValues = new Object[caoRangeValues.length+liTriggerToAdd];
        if (liFirstPos > 0)
          System.arraycopy(caoRangeValues, 0, laoValues, 0, java.lang.Math.min(liFirstPos, caoRangeValues.length));
        if (liTriggerToAdd == 2)
        {
          if (liFirstPos == 0)
          {
            laoValues[0] = poValue;
            laoValues[1] = null;
          }
          else if (liFirstPos+2 == cadTriggers.length)
          {
            // cadTriggers already holds the new bounds here, so this test means the interval was
            // appended after the last old bound; the gap between the two gets null.
            laoValues[liFirstPos-1] = null;
            laoValues[liFirstPos] = poValue;
          }
          else
          {
            laoValues[liFirstPos] = poValue;
            // laoValues[liFirstPos-1] was copied from the old interval being split, so that value
            // also fills the part above the new interval.
            laoValues[liFirstPos+1] = laoValues[liFirstPos-1];
          }
        }
        else
        {
          // With one bound added, the new interval ends on an existing bound and takes the slot
          // before it. Old values from slot liFirstPos onward shift right by one: bounds
          // [10,20,30] with [A,B] and put(12,20) give [A,v,B].
          laoValues[liFirstPos] = poValue;
        }
        if (caoRangeValues.length-liFirstPos > 0)
          System.arraycopy(caoRangeValues, liFirstPos, laoValues,
                           liFirstPos+liTriggerToAdd,
                           caoRangeValues.length-liFirstPos);
        caoRangeValues = laoValues;
      }
      else
      {
        // The bounds from liFirstPos up to liSecondPos lie within the new interval and are
        // dropped, along with the values between them. Example: bounds [10,20,30] with values
        // [A,B] and put(15,25) give bounds [10,15,25,30] and values [A,v,B].
        int liTriggerToSubstract = liSecondPos-liFirstPos;

        double[] ladTriggers = new double[cadTriggers.length+liTriggerToAdd-liTriggerToSubstract];
        if (liFirstPos > 0)
          System.arraycopy(cadTriggers, 0, ladTriggers, 0, liFirstPos);
        ladTriggers[liFirstPos] = pdFirstRangeBound;
        if (liTriggerToAdd == 2) ladTriggers[liFirstPos+1] = pdSecondRangeBound;
        if (cadTriggers.length-liFirstPos-liTriggerToSubstract > 0)
          System.arraycopy(cadTriggers,
                           liFirstPos+liTriggerToSubstract,
                           ladTriggers,
                           liFirstPos+liTriggerToAdd,
                           cadTriggers.length-liFirstPos-liTriggerToSubstract);
        cadTriggers = ladTriggers;

        Object[] laoValues = new Object[caoTriggersValues.length+liTriggerToAdd-liTriggerToSubstract];
        if (liFirstPos > 0)
          System.arraycopy(caoTriggersValues, 0, laoValues, 0, liFirstPos);
        laoValues[liFirstPos] = pbFirstBoundInclusive ? poValue : null;
        if (liTriggerToAdd == 2) laoValues[liFirstPos+1] = pbSecondBoundInclusive ? poValue : null;
        if (caoTriggersValues.length-liFirstPos-liTriggerToSubstract > 0)
          System.arraycopy(caoTriggersValues,
                           liFirstPos+liTriggerToSubstract,
                           laoValues,
                           liFirstPos+liTriggerToAdd,
                           caoTriggersValues.length-liFirstPos-liTriggerToSubstract);
        caoTriggersValues = laoValues;

        laoValues = new Object[caoRangeValues.length+liTriggerToAdd-liTriggerToSubstract];
        if (liFirstPos > 0)
          System.arraycopy(caoRangeValues, 0, laoValues, 0, liFirstPos);
        if (liTriggerToAdd == 2)
        {
          if (liFirstPos == 0)
          {
            laoValues[0] = poValue;
            // The part above the new upper bound keeps the value of the last old interval it
            // overlapped. The length guard covers a new interval that spans all old bounds, where
            // only its own value remains.
            if (laoValues.length > 1) laoValues[1] = caoRangeValues[liTriggerToSubstract-1];
          }
          else if (liFirstPos+2 == cadTriggers.length)
          {
            // The second bound lies past every old bound here, so nothing is above the new
            // interval and only its own value is set.
            laoValues[liFirstPos] = poValue;
          }
          else
          {
            laoValues[liFirstPos] = poValue;
            // The part above the new upper bound keeps the value of the old interval that
            // contained that bound, found liTriggerToSubstract slots further on.
            laoValues[liFirstPos+1] = caoRangeValues[liFirstPos-1+liTriggerToSubstract];
          }
        }
        else
        {
          laoValues[liFirstPos] = poValue;
        }
        if (caoRangeValues.length-liFirstPos-liTriggerToSubstract > 0)
          System.arraycopy(caoRangeValues,
                           liFirstPos+liTriggerToSubstract,
                           laoValues,
                           liFirstPos+liTriggerToAdd,
                           caoRangeValues.length-liFirstPos-liTriggerToSubstract);
        caoRangeValues = laoValues;
      }
    }
  }

  public void remove(double pdFirstRangeBound, 
                     boolean pbFirstBoundInclusive,
                     double pdSecondRangeBound,
                     boolean pbSecondBoundInclusive)
  {
  }

  /**
   * Counts the intervals between consecutive bounds, null gaps included, not put calls: put(1,5)
   * followed by put(10,20) gives 3.
   */
  public int size()
  {
    if (cadTriggers == null) return 0;
    return caoRangeValues.length;
  }

  /**
   * Returns a new list on each call, with the interval values first and then the bound values,
   * nulls and repeats included.
   */
  public Collection<Object> values()
  {
    List<Object> loList = new ArrayList<Object>();
    if (cadTriggers == null) return loList;
    loList.addAll(java.util.Arrays.asList(caoRangeValues));
    loList.addAll(java.util.Arrays.asList(caoTriggersValues));
    return loList;
  }

  public Set<Object> keySet()
  {
    return null;
  }
}
