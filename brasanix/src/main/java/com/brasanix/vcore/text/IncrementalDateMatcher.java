package com.brasanix.vcore.text;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * {@link DateMatcher} that generates incremental pattern match. The {@link #setPattern(String, Locale)} method take
 * one incremental pattern composed of two elements separated by a ';': <br/>
 * <p>
 * <b>the first element</b> is the reference date. Unless the locale is French, it can take two forms :
 * <ul>
 * <li><tt>MM/dd/yyyy</tt></li>
 * <li><tt>MM/dd/yyyy HH:mm:ss</tt> (24-hour time)</li>
 * </ul>
 * With the French locale, the default date (or date-time) format is used.
 * </p>
 * <p>
 * <b>the second element</b> is the increment to be applied, written like a date and time (date part separated with
 * '/', time part separated with ':'); the time part is optional.
 * <ul>
 * <li>At least one increment must be non-zero, otherwise every date matches.</li>
 * <li>An optional suffix separated by a '|' indicates the TimeZone to be used. By default, the used Time Zone is
 * GMT.</li>
 * </ul>
 * </p>
 */
public class IncrementalDateMatcher extends DateMatcher
{
   /** Reference date */
   Calendar                   coDateRef;
   /** Parsed pattern. The increment of each field {year, month, day, hour, minute, second} is stored */
   int[]                      caiPattern;
   
   /** The original pattern provided by the user */
   private String             cSPattern;
   /** Current TimeZone */
   TimeZone                   coTimezone;
   
   /**
    * Starts at the first step from the reference that is at or after plFrom, and stops before
    * plTo, which, unlike in CyclicDateMatcher, is excluded.
    */
   private class MatcherIterator
   implements Iterator<Long>
   {
      private final Calendar coIterationCalendar;
      private final Calendar coToCalendar;
      private int            ciStep;
      
      public MatcherIterator(long plFrom, long plTo)
      {
         // Cloned so that stepping never moves the reference date.
         coIterationCalendar = (Calendar)coDateRef.clone();
         coIterationCalendar.setLenient(false);
         
         coToCalendar = Calendar.getInstance();
         coToCalendar.setTimeZone(coTimezone);
         coToCalendar.setTimeInMillis(plTo);
         
         // Steps from the reference by whole increments, so a plFrom before the reference starts
         // the iteration at the reference itself. Calendar.add clamps the day of month, but each
         // step is computed from the reference: January 31 plus one month gives February 28 or 29,
         // and the next step gives March 31.
         while (plFrom > coIterationCalendar.getTimeInMillis())
            step();
      }
      
      private void step()
      {
         setStep(coIterationCalendar, ++ciStep);
      }
      
      @Override
      public boolean hasNext()
      {
         // The comparison is strict, so an instant equal to plTo is never returned.
         return coIterationCalendar.before(coToCalendar);
      }
      
      @Override
      public Long next()
      {
         if (!coIterationCalendar.before(coToCalendar)) throw new NoSuchElementException();
         
         Long loNext = new Long(coIterationCalendar.getTimeInMillis());
         
         step();
         
         return loNext;
      }
      
      @Override
      public void remove()
      {
         throw new UnsupportedOperationException();
      }
   }
   
   public IncrementalDateMatcher()
   {
      super();
   }
   
   /**
    * Sets poCalendar to the reference date moved by piStep whole increments. Each step is computed
    * from the reference, so a day cut to the end of a shorter month is not carried on.
    */
   private void setStep(Calendar poCalendar, int piStep)
   {
      poCalendar.setTimeInMillis(coDateRef.getTimeInMillis());
      for (int i = 0; i < caiPattern.length; i++)
         if (caiPattern[i] != 0) poCalendar.add(caiCalendarDigit[i], caiPattern[i] * piStep);
   }
   
   public IncrementalDateMatcher(String pSPattern)
   {
      super();
      setPattern(pSPattern);
   }
   
   @Override
   public void setPattern(String pSPattern, Locale poLocale)
   {
      String lSPattern = pSPattern;
      if (pSPattern != null)
      {
         int liIndex = pSPattern.indexOf('|');
         if (liIndex == -1)
         {
            coTimezone = TimeZone.getTimeZone("GMT");
         }
         else
         {
            coTimezone = TimeZone.getTimeZone(pSPattern.substring(liIndex + 1));
            pSPattern = pSPattern.substring(0, liIndex); // Removing the TimeZone definition
         }

         // Only the French language switches to day-first order and the default format instances;
         // every other locale uses month-first.
         boolean lbEnglishFormat = !"fr".equals(poLocale.getLanguage());

         liIndex = pSPattern.indexOf(';');
         if (liIndex == -1)
         {
            throw new IllegalArgumentException("Invalid pattern");
         }
         
         String lSDateRef = pSPattern.substring(0, liIndex);
         FastDateFormat loFormat;
         if (lbEnglishFormat)
         {
            if (lSDateRef.indexOf(':') == -1)
            {
               loFormat = new FastDateFormat("MM/dd/yyyy");
            }
            else
            {
               loFormat = new FastDateFormat("MM/dd/yyyy HH:mm:ss");
            }
         }
         else
         {
            if (lSDateRef.indexOf(':') == -1)
            {
               loFormat = (FastDateFormat) FastDateFormat.getDateInstance().clone();
            }
            else
            {
               loFormat = (FastDateFormat) FastDateFormat.getDateTimeInstance().clone();
            }
         }
         // Parsed in the pattern's time zone, so the reference text is read as local time there.
         // The French formats are copies, so the shared default instances keep their zone.
         loFormat.setTimeZone(coTimezone);
         try
         {
            Date loDateRef = loFormat.parse(lSDateRef.trim());
            coDateRef = Calendar.getInstance();
            coDateRef.setTime(loDateRef);
            // Setting the zone after setTime keeps the same instant and only changes the field
            // values.
            coDateRef.setTimeZone(coTimezone);
         }
         catch (ParseException leParse)
         {
            throw new IllegalArgumentException("Invalid pattern", leParse);
         }
         
         String lSIncr = pSPattern.substring(liIndex + 1).trim();
         String[] laSComponents = StringUtil.split(lSIncr, "// ::");
         if (laSComponents[5] == null)
         {
            laSComponents = StringUtil.split(lSIncr, "//");
            if (laSComponents[2] == null) throw new IllegalArgumentException("Invalid pattern");
         }
         
         caiPattern = new int[6]; // {[Y,M,D],[h,n,s]}
         int liNbIncrements = 0;
         int i = laSComponents.length;
         while (i-- > 0)
         {
            // Empty or absent components leave a zero increment.
            if (laSComponents[i] == null || laSComponents[i].length() <= 0) continue;
            
            int liIncrement = Integer.parseInt(laSComponents[i]);
            if (liIncrement != 0) liNbIncrements++;
            switch (i)
            {
               case 0:
                  if (lbEnglishFormat)
                  {
                     caiPattern[1] = liIncrement;
                  }
                  else
                  {
                     caiPattern[2] = liIncrement;
                  }
                  break;
               case 1:
                  if (lbEnglishFormat)
                  {
                     caiPattern[2] = liIncrement;
                  }
                  else
                  {
                     caiPattern[1] = liIncrement;
                  }
                  break;
               case 2:
                  caiPattern[0] = liIncrement;
                  break;
               default:
                  caiPattern[i] = liIncrement;
            }
         }
         // With all increments zero the pattern is cleared, so match accepts every date, as the
         // class doc states.
         if (liNbIncrements == 0)
         {
            caiPattern = null;
            coDateRef = null;
         }
      }
      else caiPattern = null;
      
      cSPattern = lSPattern;
   }
   
   @Override
   public String getPattern()
   {
      return cSPattern;
   }
   
   @Override
   public boolean match(long plDate)
   {
      if (caiPattern != null)
      {
         // Dates before the reference never match.
         if (plDate < coDateRef.getTimeInMillis()) return false;
         
         if (caiPattern[0] == 0 && caiPattern[1] == 0) // No year nor month increment: fixed period in seconds
         {
            // A fixed period in seconds, with days counted as 24 hours. Example: 1 day and 6 hours
            // gives 86400 + 21600 = 108000 s. The integer division drops milliseconds, so any
            // instant within the same second as a step also matches.
            if (((plDate - coDateRef.getTimeInMillis()) / 1000) % (caiPattern[2] * 24 * 3600 + caiPattern[3] * 3600
               + caiPattern[4] * 60 + caiPattern[5]) == 0) return true;
            
            return false;
         }
         else if (caiPattern[2] == 0 && caiPattern[3] == 0 && caiPattern[4] == 0 && caiPattern[5] == 0) // Only year/month increments
         {
            // The date must share the reference's day, hour, minute and second, the day being cut
            // to the last day of a shorter month as Calendar.add does. Its month count since the
            // reference must then be a multiple of the combined increment 12 * caiPattern[0] +
            // caiPattern[1].
            Calendar loMatchCalendar = Calendar.getInstance();
            loMatchCalendar.setTimeZone(coTimezone);
            loMatchCalendar.setTimeInMillis(plDate);
            if (loMatchCalendar.get(caiCalendarDigit[2]) == Math.min(coDateRef.get(caiCalendarDigit[2]), loMatchCalendar.getActualMaximum(caiCalendarDigit[2]))
               && loMatchCalendar.get(caiCalendarDigit[3]) == coDateRef.get(caiCalendarDigit[3])
               && loMatchCalendar.get(caiCalendarDigit[4]) == coDateRef.get(caiCalendarDigit[4])
               && loMatchCalendar.get(caiCalendarDigit[5]) == coDateRef.get(caiCalendarDigit[5]))
            {
               if (((loMatchCalendar.get(caiCalendarDigit[0]) * 12 + loMatchCalendar.get(caiCalendarDigit[1])) - (coDateRef.get(caiCalendarDigit[0]) * 12 + coDateRef.get(caiCalendarDigit[1]))) % (caiPattern[0]
                  * 12 + caiPattern[1]) == 0) return true;
               
               return false;
            }
            else return false;
         }
         else
         {
            // Mixed increments: steps are replayed from the reference until plDate is reached or
            // passed, and only an exact millisecond hit matches. The cost grows with the distance
            // from the reference.
            Calendar loCheckCalendar = (Calendar)coDateRef.clone();
            int liStep = 0;
            while (true)
            {
               long llCheckMillis = loCheckCalendar.getTimeInMillis();
               if (llCheckMillis == plDate) return true;
               if (llCheckMillis > plDate) return false;
               
               setStep(loCheckCalendar, ++liStep);
            }
         }
      }
      
      return true;
   }
   
   @Override
   public Iterator<Long> iterator(long plFromDate, long plToDate)
   {
      return new MatcherIterator(plFromDate, plToDate);
   }
}
