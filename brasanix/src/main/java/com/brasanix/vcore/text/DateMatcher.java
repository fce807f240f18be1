package com.brasanix.vcore.text;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The {@link DateMatcher} matches/excludes some dates given by a given pattern.
 */
public abstract class DateMatcher
{
   /**
    * Index order is year, month, day, hour, minute, second. Both subclasses store parsed fields in
    * this order and pass the index straight to Calendar set, get and add, so reordering this array
    * breaks them.
    */
   protected static final int[] caiCalendarDigit = new int[]
   {
      Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
   };

   /**
    * Factory method. Build the right date matcher instance according to the following prefixes :
    * <ul>
    * <li><code>cyclic:</code> : Generates a cyclic date matcher (corresponding to a crontab-like format). See
    * {@link CyclicDateMatcher} for more details</li>
    * <li><code>incremental:</code> : Generates an incremental date matcher (corresponding to a date and an increment to
    * add to this date). See {@link IncrementalDateMatcher} for more details</li>
    * <li><code>year:</code> : Generates a date matcher generating a date matching for every year between from and to.
    * See {@link YearDateMatcher} for more details</li>
    * <li><code>week:</code> : Generates a {@link WeekDateMatcher}</li>
    * </ul>
    * By default, a {@link CyclicDateMatcher} is created.
    *
    * @param pSPattern a String pattern. Cannot be <code>null</code>
    * @return a {@link DateMatcher}
    */
   public static DateMatcher newInstance(final String pSPattern)
   {
      if (pSPattern == null)
      {
         throw new NullPointerException();
      }
      // Prefixes are tested in this order and stripped before parsing. Text without a known
      // prefix, including a misspelled one, goes unchanged to CyclicDateMatcher.
      if (pSPattern.startsWith("incremental:"))
      {
         return new IncrementalDateMatcher(pSPattern.substring("incremental:".length()));
      }
      if (pSPattern.startsWith("cyclic:"))
      {
         return new CyclicDateMatcher(pSPattern.substring("cyclic:".length()));
      }
      if (pSPattern.startsWith("year:"))
      {
         return new YearDateMatcher(pSPattern.substring("year:".length()));
      }
      if (pSPattern.startsWith("week:"))
      {
         return new WeekDateMatcher(pSPattern.substring("week:".length()));
      }
      return new CyclicDateMatcher(pSPattern);
   }

   /**
    * Initialize the pattern used for date matching (uses the system default locale).
    *
    * @param pSPattern see implementation documentation for the format of this model
    */
   public void setPattern(final String pSPattern)
   {
      // The locale only matters to subclasses that read it: CyclicDateMatcher ignores it, and
      // IncrementalDateMatcher checks it for French.
      setPattern(pSPattern, Locale.getDefault());
   }

   /**
    * Initialize the pattern used for date matching using the given locale.
    *
    * @param pSPattern see implementation documentation for the format of this model
    * @param poLocale a locale
    */
   public abstract void setPattern(String pSPattern, Locale poLocale);

   public abstract String getPattern();

   /**
    * @see #match(long)
    * @param poDate a date
    * @return <code>true</code> if the pattern has not been set or the date match
    */
   public boolean match(final Date poDate)
   {
      // poDate must not be null.
      return match(poDate.getTime());
   }

   /**
    * This method returns true if the given date is contained in the set of time instants computed by the pattern.
    * @param plDate a date (in ms)
    * @return <code>true</code> if the pattern has not been set or the date match
    */
   public abstract boolean match(long plDate);

   /**
    * Get an iterator returning the list of 'sorted' (from first to last) matching valid dates between a minimum and a
    * maximum date.
    *
    * @return Iterator&lt;Long&gt;
    * @see #iterator(long, long)
    */
   public Iterator<Long> iterator(final Date poFromDate, final Date poToDate)
   {
      // Neither date may be null.
      return iterator(poFromDate.getTime(), poToDate.getTime());
   }

   /**
    * Get an iterator returning the list of 'sorted' (from first to last) matching valid dates between a minimum and a
    * maximum date.
    *
    * @param plFromDate be matching dates equal or after this date (ms date value)
    * @param plToDate Maximal date for iterated dates (ms date value).
    * @return Iterator&lt;Long&gt;
    */
   public abstract Iterator<Long> iterator(long plFromDate, long plToDate);

   @Override
   public String toString()
   {
      // Appends the raw pattern, or "null" when none was set.
      return new StringBuilder(super.toString()).append(" [").append(getPattern()).append("]").toString();
   }
}
