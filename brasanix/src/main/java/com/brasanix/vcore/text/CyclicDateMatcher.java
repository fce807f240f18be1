package com.brasanix.vcore.text;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * {@link DateMatcher} for cron-like description of a cyclic pattern.<br/>
 * <p>
 * The pattern has the form <code>day/month/year hour:minute:second</code> (the time part is optional), optionally
 * followed by <code>|</code> and a time zone id (GMT by default). Months are given in [1..12].
 * </p>
 * <p>
 * Each part is a list of values separated by "," (comma). A value can be a single value, a range
 * <code>&lt;min&gt;-&lt;max&gt;</code>, optionally followed by a step <code>*&lt;step&gt;</code>. An empty part or a
 * wildcard <b>*</b> matches the full range.
 * </p>
 * <p>
 * With {@link #setPattern(String, Locale)} the second argument is ignored (the pattern parsing is language
 * independent).
 * </p>
 */
public class CyclicDateMatcher extends DateMatcher
{
   /** Parsed pattern. For each part, the triples {min_value, max_value, step} are stored */
   int[][] caiPattern;
   /** The original pattern provided by the user */
   private String      cSPattern;
   /** Current TimeZone */
   TimeZone            coTimeZone;
   
   /**
    * Walks matching instants in ascending order, like an odometer. The last field (seconds, or
    * days for a date-only pattern) advances by its step. When all of its ranges are used up, it
    * carries into the previous, more significant field.
    */
   private class MatcherIterator
   implements Iterator<Long>
   {
      private static final int MIN = 1;
      private static final int MAX = 2;
      private static final int STEP = 3;
      private static final int COUNTER = 4;
      
      private final Calendar coIterationCalendar = Calendar.getInstance();
      private final Calendar coFromCalendar;
      private final long clFrom;
      private final Calendar coToCalendar;
      private final long clTo;
      
      private boolean cbFinished;
      
      /** Counters, 5 per field: {range index, MIN, MAX, STEP, COUNTER} */
      private int[] caiCounters;
      /** Next milli second value */
      private long clIterationTime;
      
      public MatcherIterator(long plFrom, long plTo)
      {
         // With a date-only pattern these time fields are never set again, so every produced
         // instant is midnight in the matcher's time zone.
         coIterationCalendar.set(Calendar.HOUR_OF_DAY, 0);
         coIterationCalendar.set(Calendar.MINUTE, 0);
         coIterationCalendar.set(Calendar.SECOND, 0);
         coIterationCalendar.set(Calendar.MILLISECOND, 0);
         // Non-lenient, so an impossible date such as February 30 makes getTimeInMillis throw
         // instead of rolling into the next month. Both the constructor and nextValue rely on that
         // to skip such dates.
         coIterationCalendar.setLenient(false);
         if (coTimeZone != null) coIterationCalendar.setTimeZone(coTimeZone);
         
         coFromCalendar = Calendar.getInstance();
         if (coTimeZone != null) coFromCalendar.setTimeZone(coTimeZone);
         coFromCalendar.setTimeInMillis(plFrom);
         clFrom = plFrom;
         
         coToCalendar = Calendar.getInstance();
         if (coTimeZone != null) coToCalendar.setTimeZone(coTimeZone);
         coToCalendar.setTimeInMillis(plTo);
         clTo = plTo;
         
         // Five ints per field, in the same year-to-second order as caiPattern and
         // caiCalendarDigit.
         caiCounters = new int[5 * caiPattern.length];
         int i = caiPattern.length;
         // Every field starts on range 0. After the sort in setPattern that range holds the
         // smallest minimum, so the first candidate is the earliest one.
         while (i-- > 0)
         {
            updateIntervalBounds(i, 0);
            coIterationCalendar.set(caiCalendarDigit[i], caiCounters[i * 5 + COUNTER]);
         }
         try
         {
            clIterationTime = coIterationCalendar.getTimeInMillis();
         }
         catch (IllegalArgumentException leNotValidDay)
         {
            // end of the month reached
            nextValue();
         }
         
         // The first candidate may lie before the window, in which case nextValue skips forward
         // until it reaches clFrom or runs out. A first candidate after clTo gives an empty
         // iteration.
         if (clIterationTime < clFrom) nextValue();
         else if (clIterationTime > clTo) cbFinished = true;
      }
      
      @Override
      public boolean hasNext()
      {
         return !cbFinished;
      }
      
      /**
       * Moves to the next valid candidate at or after clFrom. It sets cbFinished when the year
       * field carries past its last range, or when the candidate exceeds clTo; in that case
       * clIterationTime holds a value that is never returned.
       */
      private void nextValue()
      {
         int liField;
         int liInitField = caiPattern.length - 1;
         
         for (liField = liInitField; liField >= 0;)
         {
            int liFieldOffset = liField * 5;
            // Example: minutes 0-59 with step 15 run 0, 15, 30, 45; 60 exceeds MAX and moves on to
            // the next range.
            caiCounters[liFieldOffset + COUNTER] += caiCounters[liFieldOffset + STEP];
            if (caiCounters[liFieldOffset + COUNTER] > caiCounters[liFieldOffset + MAX])
            {
               // Increment to the next range or reset to the first one
               if (++caiCounters[liFieldOffset] >= caiPattern[liField].length / 3) // All ranges of this field done
               {
                  caiCounters[liFieldOffset] = 0;
                  // A field with a single range keeps its bounds, so only its counter is rewound;
                  // otherwise the bounds of range 0 are reloaded.
                  if (caiPattern[liField].length == 3) caiCounters[liFieldOffset + COUNTER] = caiCounters[liFieldOffset
                     + MIN];
                  else updateIntervalBounds(liField, 0);
                  // Carry into the more significant field. Going below 0 means the years are
                  // exhausted.
                  --liField;
                  continue;
               }
               
               updateIntervalBounds(liField, caiCounters[liFieldOffset]);
            }
            
            // Only the field that changed and the less significant fields, which may just have
            // been rewound, need writing back to the calendar.
            for (int i = liField; i <= liInitField; i++) coIterationCalendar.set(caiCalendarDigit[i],
               caiCounters[i * 5 + COUNTER]);
            
            // Computing the integer corresponding to the calendar to test if it is valid
            try
            {
               clIterationTime = coIterationCalendar.getTimeInMillis();
               
               // Reaching this line means that the calendar date is valid
               if (clIterationTime >= clFrom)
               {
                  if (clIterationTime > clTo) cbFinished = true;
                  return;
               }
            }
            catch (IllegalArgumentException e)
            {
               // Calendar configuration not valid (like february the 30th) : skipping this date
            }
            // After an invalid or too early candidate, stepping restarts at the least significant
            // field.
            liField = liInitField;
         }
         // No next date
         cbFinished = true;
      }
      
      /** Set {<MIN>,<MAX>} boundaries for the given field, performing date boundaries cropping. */
      private void updateIntervalBounds(int piField, int piRangeIndex)
      {
         int liOffset = piField * 5;
         // A wildcard writes absolute indices equal to field * 5 + MIN or MAX. The year wildcard
         // is cropped to the years of the from and to dates, which is what bounds the iteration.
         // Days always run from 1 to 31, and the non-lenient calendar rejects days past the end of
         // the month.
         if (caiPattern[piField][piRangeIndex * 3] == -1)
         {
            switch (piField)
            {
               case 0:// Year : min and max are crop to [minDate.y..maxDate.y]
                  caiCounters[MIN] = coFromCalendar.get(Calendar.YEAR);
                  caiCounters[MAX] = coToCalendar.get(Calendar.YEAR);
                  break;
               case 1:// Month
                  caiCounters[6] = Calendar.JANUARY;
                  caiCounters[7] = Calendar.DECEMBER;
                  break;
               case 2:// Days: full month
                  caiCounters[11] = 1;
                  caiCounters[12] = 31;
                  break;
               case 3:// Hour : Full day
                  caiCounters[16] = 0;
                  caiCounters[17] = 23;
                  break;
               case 4:// Minutes : Full hour
                  caiCounters[21] = 0;
                  caiCounters[22] = 59;
                  break;
               case 5:// Seconds : Full minute
                  caiCounters[26] = 0;
                  caiCounters[27] = 59;
                  break;
               default:
            }
         }
         else if (caiPattern[piField][piRangeIndex * 3 + 1] == -1)
         {
            // A single value: MIN and MAX are equal, so the step only forces the carry.
            caiCounters[liOffset + MAX] = caiCounters[liOffset + MIN] = caiPattern[piField][piRangeIndex * 3];
         }
         else
         {
            caiCounters[liOffset + MIN] = caiPattern[piField][piRangeIndex * 3];
            caiCounters[liOffset + MAX] = caiPattern[piField][piRangeIndex * 3 + 1];
         }
         caiCounters[liOffset + STEP] = caiPattern[piField][piRangeIndex * 3 + 2];
         caiCounters[liOffset + COUNTER] = caiCounters[liOffset + MIN];
      }
      
      @Override
      public Long next()
      {
         if (cbFinished) throw new NoSuchElementException();
         
         Long loNext = new Long(clIterationTime);
         nextValue();
         
         return loNext;
      }
      
      @Override
      public void remove()
      {
         throw new UnsupportedOperationException();
      }
   }
   
   public CyclicDateMatcher()
   {
      super();
   }
   
   public CyclicDateMatcher(String pSPattern)
   {
      super();
      setPattern(pSPattern);
   }
   
   /**
    * Pattern parsing.
    */
   @Override
   public void setPattern(String pSPattern, Locale poLocale)
   {
      if (pSPattern != null)
      {
         int liPos = pSPattern.indexOf('|');
         String[] laSComponents;
         if (liPos == -1)
         {
            coTimeZone = TimeZone.getTimeZone("GMT");
            // The date parts are separated by '/' and the time parts by ':'. A null sixth
            // component means there is no time part, so the text is split again as a date only,
            // which needs three components.
            laSComponents = StringUtil.split(pSPattern, "// ::");
         }
         else
         {
            // TimeZone.getTimeZone falls back to GMT for an unrecognized id.
            coTimeZone = TimeZone.getTimeZone(pSPattern.substring(liPos + 1));
            laSComponents = StringUtil.split(pSPattern.substring(0, liPos), "// ::");
         }
         if (laSComponents[5] == null)
         {
            laSComponents = StringUtil.split(liPos == -1 ? pSPattern : pSPattern.substring(0, liPos), "//");
            if (laSComponents[2] == null) throw new IllegalArgumentException("Invalid pattern");
         }
         
         caiPattern = new int[laSComponents.length][];
         
         int i = laSComponents.length;
         while (i-- > 0)
         {
            // An empty component yields one empty sub-pattern, which is handled below as the full
            // range.
            String[] laSSubPatterns = laSComponents[i].split(",");
            caiPattern[i] = new int[laSSubPatterns.length * 3];
            int j = laSSubPatterns.length;
            while (j-- > 0)
            {
               int liPosDash = laSSubPatterns[j].indexOf('-');
               int liPosAsterisk = laSSubPatterns[j].indexOf('*');
               if (liPosAsterisk != -1)
               {
                  // *<incr> or *
                  if (liPosAsterisk == laSSubPatterns[j].length() - 1) caiPattern[i][j * 3 + 2] = 1;
                  else caiPattern[i][j * 3 + 2] = Integer.parseInt(laSSubPatterns[j].substring(liPosAsterisk + 1));
                  
                  if (liPosAsterisk == 0)
                  {
                     // '*' or '*<incr>' all range
                     caiPattern[i][j * 3] = -1;
                     caiPattern[i][j * 3 + 1] = -1;
                  }
                  else if (liPosDash == -1)
                  {
                     // Stored with max -1, which match and the iterator treat as the single value
                     // min.
                     caiPattern[i][j * 3 + 1] = -1;
                     caiPattern[i][j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosAsterisk)); // <minValue>*<incr>
                  }
                  else
                  {
                     // <min>-<max>*<incr>
                     caiPattern[i][j * 3 + 1] = Integer.parseInt(laSSubPatterns[j].substring(liPosDash + 1,
                        liPosAsterisk));
                     caiPattern[i][j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosDash));
                  }
                  continue;
               }
               
               caiPattern[i][j * 3 + 2] = 1; // Single value or value range
               
               if (liPosDash == -1)
               {
                  if (laSSubPatterns[j].length() == 0)
                  {
                     // All range
                     caiPattern[i][j * 3] = -1;
                     caiPattern[i][j * 3 + 1] = -1;
                  }
                  else
                  {
                     caiPattern[i][j * 3 + 1] = -1; // Single value: <minValue>
                     caiPattern[i][j * 3] = Integer.parseInt(laSSubPatterns[j]); // Single value: <minValue>
                  }
               }
               else
               {
                  // <min>-<max> (step incr value)
                  caiPattern[i][j * 3 + 1] = Integer.parseInt(laSSubPatterns[j].substring(liPosDash + 1));
                  caiPattern[i][j * 3] = Integer.parseInt(laSSubPatterns[j].substring(0, liPosDash));
               }
            }
         }
         
         int[] laiTemp = caiPattern[0]; // Swapping day & year indexes to follow the caiCalendarDigit order.
         caiPattern[0] = caiPattern[2];
         caiPattern[2] = laiTemp;
         
         // Months are indexed from 0 internally, as in java Calendar => Converting [1..12] => [0..11]
         int iMonthRange = caiPattern[1].length / 3;
         // Example: "3-5" becomes 2-4. A value of 0 and the -1 wildcard marker are left unchanged.
         while (iMonthRange-- > 0)
         {
            if (caiPattern[1][iMonthRange * 3] > 0) caiPattern[1][iMonthRange * 3]--; // Min
            if (caiPattern[1][iMonthRange * 3 + 1] > 0) caiPattern[1][iMonthRange * 3 + 1]--; // Max
         }
         
         // Sorting the values to facilitate loops that use the first value of each pattern.
         int iComponent = caiPattern.length;
         // Insertion sort of the triples by min, so full-range triples (min -1) come first. The
         // iterator's starting position depends on this order.
         while (iComponent-- > 0)
            for (int j = 1; j < caiPattern[iComponent].length / 3; j++)
               for (int k = j; k > 0; k--)
                  if (caiPattern[iComponent][k * 3] < caiPattern[iComponent][(k - 1) * 3])
                  {
                     int lComponent = 3;
                     while (lComponent-- > 0)
                     {
                        int liOld = caiPattern[iComponent][k * 3 + lComponent];
                        caiPattern[iComponent][k * 3 + lComponent] = caiPattern[iComponent][(k - 1) * 3 + lComponent];
                        caiPattern[iComponent][(k - 1) * 3 + lComponent] = liOld;
                     }
                  }
      }
      else caiPattern = null;
      
      cSPattern = pSPattern;
   }
   
   /** @see com.brasanix.vcore.text.DateMatcher#getPattern() */
   @Override
   public String getPattern()
   {
      return cSPattern;
   }
   
   /** @see com.brasanix.vcore.text.DateMatcher#match(long) */
   @Override
   public boolean match(long plDate)
   {
      // With no pattern set, every date matches.
      if (caiPattern != null)
      {
         Calendar loCalendar = Calendar.getInstance();
         if (coTimeZone != null) loCalendar.setTimeZone(coTimeZone);
         loCalendar.setTimeInMillis(plDate);
         
         if (!checkValue(0, loCalendar.get(Calendar.YEAR))) return false;
         if (!checkValue(1, loCalendar.get(Calendar.MONTH))) return false;
         if (!checkValue(2, loCalendar.get(Calendar.DATE))) return false;
         // Time fields are checked only when the pattern has them, so a date-only pattern accepts
         // any time on a matching day.
         if (caiPattern.length == 6)
         {
            if (!checkValue(3, loCalendar.get(Calendar.HOUR_OF_DAY))) return false;
            if (!checkValue(4, loCalendar.get(Calendar.MINUTE))) return false;
            if (!checkValue(5, loCalendar.get(Calendar.SECOND))) return false;
         }
      }
      
      return true;
   }
   
   /** Look for the matching interval for the given date (for the provided sub-pattern). */
   private boolean checkValue(int piSubPatternIndex, int piValueToTest)
   {
      boolean lbMatch = false;
      int[] laiPattern = caiPattern[piSubPatternIndex];
      // One matching triple is enough; the ranges of a field are combined with OR.
      int i = laiPattern.length / 3;
      while (i-- > 0 && !lbMatch)
      {
         if (laiPattern[i * 3 + 1] == -1) // Single value & All range (also single counted as a range) case
         {
            // A wildcard counts its step from the field's first value (day 1, otherwise 0); the year
            // start depends on the iteration window, so any year matches.
            lbMatch = (laiPattern[i * 3] == -1)
               ? (piSubPatternIndex == 0 || ((piValueToTest - (piSubPatternIndex == 2 ? 1 : 0)) % laiPattern[i * 3 + 2]) == 0)
               : (piValueToTest == laiPattern[i * 3]);
         }
         else // range with increments
         {
            // Example: min 0, max 59, step 15 accepts only 0, 15, 30 and 45. Months are compared
            // 0-based, as stored.
            lbMatch = (laiPattern[i * 3] == -1)
               || ((piValueToTest >= laiPattern[i * 3]) && (piValueToTest <= laiPattern[i * 3 + 1]) && ((piValueToTest - laiPattern[i * 3]) % laiPattern[i * 3 + 2]) == 0);
         }

      }
      
      return lbMatch;
   }
   
   /** @see com.brasanix.vcore.text.DateMatcher#iterator(long, long) */
   @Override
   public Iterator<Long> iterator(long plFromDate, long plToDate)
   {
      // The iterator reads caiPattern and coTimeZone from this instance while it runs, so
      // setPattern must not be called during an iteration.
      return new MatcherIterator(plFromDate, plToDate);
   }
}
