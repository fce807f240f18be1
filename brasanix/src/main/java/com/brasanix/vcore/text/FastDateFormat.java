package com.brasanix.vcore.text;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.DefaultPool;
import com.brasanix.vcore.util.IntArrayList;
import com.brasanix.vcore.util.IntList;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * This class is a very specialized implementation of a date format for
 * speed improvement. The pattern is compiled into an array of codes that is
 * processed by a switch instruction when formatting or parsing.
 * <p>
 * Static methods return FastDateFormat instances for standard formats.
 */
public class FastDateFormat extends Format
  {
  /**
   * Separator to give a numeric day of the month (1-31).
   */
  public static final int DAY_OF_MONTH = -1;

  /**
   * Separator to give a textual day of the week.
   */
  public static final int DAY_OF_WEEK = -2;

  /**
   * Separator to give a textual abbreviated day of the week.
   */
  public static final int DAY_OF_WEEK_ABBR = -20;

  /**
   * Separator to give a numeric day from January 1st.
   */
  public static final int DAY_OF_YEAR = -13;

  /**
   * Separator to give a numeric month (1-12).
   */
  public static final int MONTH = -3;

  /**
   * Separator to give a textual month.
   */
  public static final int MONTH_NAME = -4;

  /**
   * Separator to give a textual abbreviated month.
   */
  public static final int MONTH_NAME_ABBR = -5;

  /**
   * Separator to give a numeric year.
   */
  public static final int YEAR = -6;

  /**
   * Separator to give a short version of the year (just the 2 last digit).
   */
  public static final int YEAR_SHORT = -7;

  /**
   * Separator to give a 24 hours basis hour (0-23).
   */
  public static final int HOUR_OF_DAY = -8;

  /**
   * Separator to give a 12 hours basis hour (0-11).
   */
  public static final int HOUR = -9;

  /**
   * Separator to give a 24 hours basis hour (1-24).
   */
  public static final int HOUR_OF_DAY_1_BASED = -14;

  /**
   * Separator to give a 12 hours basis hour (1-12).
   */
  public static final int HOUR_1_BASED = -15;

  /**
   * Separator to give a numeric minute (0-59).
   */
  public static final int MINUTE = -10;

  /**
   * Separator to give a numeric second (0-59).
   */
  public static final int SECOND = -11;

  /**
   * Separator to give the milisecond for the current second (0-999).
   */
  public static final int MILLISECOND = -12;

  /**
   * Separator to give the AM/PM indicator for the current time.
   */
  public static final int AM_PM = -16;

  /**
   * Separator to give the era (AD/BC).
   */
  public static final int ERA = -17;

  /**
   * Separator to give the numeric week in the year.
   */
  public static final int WEEK_IN_YEAR = -18;

  /**
   * Separator to give the numeric week in the month.
   */
  public static final int WEEK_IN_MONTH = -19;

  /**
   * Separator to give the timezone abbreviation (EST, PDT, GMT, ...).
   */
  public static final int TIMEZONE_ABBR = -21;

  /**
   * Separator to give the timezone long name.
   */
  public static final int TIMEZONE = -22;

  /**
   * Standard date format (dd/MM/yyyy).
   */
  private static final FastDateFormat coDateInstance = new FastDateFormat(
     new int[] {DAY_OF_MONTH, '/', MONTH, '/', YEAR});

  /**
   * Standard time format (HH:mm:ss).
   */
  private static final FastDateFormat coTimeInstance = new FastDateFormat(
     new int[] {HOUR_OF_DAY, ':', MINUTE, ':', SECOND});

  /**
   * Standard date and time format.
   */
  private static final FastDateFormat coDateTimeInstance = new FastDateFormat(
     new int[] {DAY_OF_MONTH, '/', MONTH, '/', YEAR, ' ', HOUR_OF_DAY, ':', MINUTE, ':', SECOND});

  /**
   * Formats tied to a locale, for instances with an explicit locale.
   */
  private static HashMap<String, FastDateFormat> coLocalizedStaticFormats;

  /**
   * Default day names.
   */
  private static final String [] caSDays =
    {
    Resources.getString(FastDateFormat.class, "sunday"),
    Resources.getString(FastDateFormat.class, "monday"),
    Resources.getString(FastDateFormat.class, "tuesday"),
    Resources.getString(FastDateFormat.class, "wednesday"),
    Resources.getString(FastDateFormat.class, "thursday"),
    Resources.getString(FastDateFormat.class, "friday"),
    Resources.getString(FastDateFormat.class, "saturday")
    };

  /**
   * Default month names.
   */
  private static final String [] caSMonths =
    {
    Resources.getString(FastDateFormat.class, "january"),
    Resources.getString(FastDateFormat.class, "february"),
    Resources.getString(FastDateFormat.class, "march"),
    Resources.getString(FastDateFormat.class, "april"),
    Resources.getString(FastDateFormat.class, "may"),
    Resources.getString(FastDateFormat.class, "june"),
    Resources.getString(FastDateFormat.class, "july"),
    Resources.getString(FastDateFormat.class, "august"),
    Resources.getString(FastDateFormat.class, "september"),
    Resources.getString(FastDateFormat.class, "october"),
    Resources.getString(FastDateFormat.class, "november"),
    Resources.getString(FastDateFormat.class, "december")
    };

  /**
   * List of loaded localized months/days.
   * The map links a locale with its list of days or months.
   */
  private static final Map<Locale, String[]> coMonthsLoaded = new HashMap<Locale, String[]>();
  /**
   * Filled only alongside coMonthsLoaded in setLocale, so both maps hold the same locales.
   */
  private static final Map<Locale, String[]> coDaysLoaded = new HashMap<Locale, String[]>();

  /**
   * Calendar pool for thread safety.
   */
  private static final DefaultPool<Calendar> coCalendarPool;

  /**
   * Reference calendar for cloning.
   */
  static final Calendar coRefCalendar;

  /**
   * Year limit for two-digit years.
   */
  private static final int ciShortYearLimit;

  /**
   * Base century for two-digit years.
   */
  private static int ciShortYearBaseCentury;

  /**
   * The format generated with the given pattern.
   */
  private final int[] caiPattern;

  /**
   * Whether parsing is strict (non lenient calendar).
   */
  private final boolean cbStrict;

  /**
   * Locale used for day/month names.
   */
  private Locale coLocale;

  /**
   * TimeZone overriding the default timezone.
   */
  private TimeZone coTimeZone;

  /**
   * Month and day names used by this instance.
   */
  private String [] caSMonthsInst;
  /**
   * Days are Sunday-first starting at 0 and months January-first starting at 0. The format and
   * parse indexes depend on that order.
   */
  private String [] caSDaysInst;

  /**
   * Static constructor, initializing the reference short year limit.
   */
  static
    {
    coRefCalendar = new GregorianCalendar();
    // Pooled calendars let instances without a locale format and parse without allocating a
    // calendar each call. Every acquire must be matched by a release.
    coCalendarPool = new DefaultPool<Calendar>(10, 50, true)
      {
      @Override
      protected Object createPoolObject()
        {
        // Every pooled calendar is a clone of the reference, so it starts with the default zone
        // and locale as they were at class load.
        return coRefCalendar.clone();
        }
      };
    Calendar loCalendar = (Calendar) coCalendarPool.acquire();
    // The window is fixed once, from the year when the class is loaded. It does not move while the
    // program runs.
    int liYearLimit = loCalendar.get(Calendar.YEAR) + 20;
    coCalendarPool.release(loCalendar);

    // Two-digit years up to this value fall in the base century and larger ones fall in the
    // century before. The window therefore reaches 20 years ahead of the year read at class load
    // and 80 years back.
    ciShortYearLimit = liYearLimit % 100;
    ciShortYearBaseCentury = liYearLimit / 100 * 100;
    }

  /**
   * Initializes from a format.
   *
   * @param       paiPattern Pattern describing the format.
   */
  public FastDateFormat(int[] paiPattern)
    {
    this(paiPattern, true, null);
    }

  /**
   * Initializes from a format and a locale.
   *
   * @param       paiPattern Pattern describing the format.
   * @param       poLocale Locale for day/month names.
   */
  public FastDateFormat(int[] paiPattern, Locale poLocale)
    {
    this(paiPattern, true, poLocale);
    }

  /**
   * Initializes from a format.
   *
   * @param       paiPattern Pattern describing the format.
   * @param       pbLenient Lenient parsing.
   */
  public FastDateFormat(int[] paiPattern, boolean pbLenient)
    {
    this(paiPattern, pbLenient, null);
    }

  /**
   * Initializes from a format and a locale.
   *
   * @param       paiPattern Pattern describing the format.
   * @param       pbLenient Lenient parsing.
   * @param       poLocale Locale for day/month names.
   */
  public FastDateFormat(int[] paiPattern, boolean pbLenient, Locale poLocale)
    {
    // The caller's array is kept by reference, not copied, so later changes to it change this
    // format.
    caiPattern = paiPattern;
    cbStrict = !pbLenient;
    setLocale(poLocale);
    }

  /**
   * Initializes from a format.
   *
   * @param       pSPattern Pattern describing the format.
   */
  public FastDateFormat(String pSPattern)
    {
    this(pSPattern, true, null);
    }

  /**
   * Initializes from a format and a locale.
   *
   * @param       pSPattern Pattern describing the format.
   * @param       poLocale Locale for day/month names (null if default).
   */
  public FastDateFormat(String pSPattern, Locale poLocale)
    {
    this(pSPattern, true, poLocale);
    }

  /**
   * Initializes from a format.
   *
   * @param       pSPattern Pattern describing the format.
   * @param       pbLenient Lenient parsing.
   */
  public FastDateFormat(String pSPattern, boolean pbLenient)
    {
    this(pSPattern, pbLenient, null);
    }

  /**
   * Initializes from a format and a locale.
   *
   * @param       pSPattern Pattern describing the format.
   * @param       pbLenient Lenient parsing.
   * @param       poLocale Locale for day/month names (null if default).
   */
  public FastDateFormat(String pSPattern, boolean pbLenient, Locale poLocale)
    {
    // The strict flag and names are set first, so the instance is complete apart from the pattern.
    cbStrict = !pbLenient;
    setLocale(poLocale);

    // Parse pattern.
    List<Integer> loPattern = new ArrayList<Integer>();
    for (int i = 0; i < pSPattern.length(); i++)
      {
      char lcDigit = pSPattern.charAt(i);
      switch (lcDigit)
        {
        case '\'' :
          {
          // A doubled quote outside quoted text is one literal quote.
          if (pSPattern.charAt(i + 1) == '\'')
            {
            // Escaped quote.
            i++;
            loPattern.add(new Integer('\''));
            break;
            }

          // Skip everything till next non-escaped quote.
          while (++i < pSPattern.length())
            {
            lcDigit = pSPattern.charAt(i);
            if (lcDigit == '\'')
              {
              // May be a double quote.
              if (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == '\'')
                {
                // Escape, add next quote.
                loPattern.add(new Integer('\''));
                i++;
                continue;
                }
              // Ends the quoted run. The loop's i++ then steps past the closing quote.
              break;
              }
            loPattern.add(new Integer(lcDigit));
            }
          break;
          }

        case 'y' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'y')
            {
            liCount++;
            i++;
            }

          // Depending digit count, change behaviour.
          switch (liCount)
            {
            case 1 :
            case 2 :
              loPattern.add(new Integer(YEAR_SHORT));
              break;
            case 3 :
            case 4 :
            default :
              loPattern.add(new Integer(YEAR));
              break;
            }
          break;
          }

        case 'M' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'M')
            {
            liCount++;
            i++;
            }

          // Depending digit count, change behaviour.
          switch (liCount)
            {
            case 1 :
            case 2 :
              loPattern.add(new Integer(MONTH));
              break;
            case 3 :
              loPattern.add(new Integer(MONTH_NAME_ABBR));
              break;
            case 4 :
            default :
              loPattern.add(new Integer(MONTH_NAME));
              break;
            }
          break;
          }

        case 'd' :
          {
          // Any run of these letters makes one field. "d" and "dd" both format as a zero-padded
          // day and parse one or two digits.
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'd')
            {
            i++;
            }
          loPattern.add(new Integer(DAY_OF_MONTH));
          break;
          }

        case 'E' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'E')
            {
            liCount++;
            i++;
            }

          // Depending digit count, change behaviour.
          if (liCount <= 3)
            {
            loPattern.add(new Integer(DAY_OF_WEEK_ABBR));
            }
          else
            {
            loPattern.add(new Integer(DAY_OF_WEEK));
            }
          break;
          }

        case 'D' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'D')
            {
            i++;
            }
          loPattern.add(new Integer(DAY_OF_YEAR));
          break;
          }

        case 'a' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'a')
            {
            liCount++;
            i++;
            }

          // Only support long pattern.
          loPattern.add(new Integer(AM_PM));
          break;
          }

        case 'G' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'G')
            {
            liCount++;
            i++;
            }

          // Only support long pattern.
          loPattern.add(new Integer(ERA));
          break;
          }

        case 'H' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'H')
            {
            i++;
            }
          loPattern.add(new Integer(HOUR_OF_DAY));
          break;
          }

        case 'h' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'h')
            {
            i++;
            }
          loPattern.add(new Integer(HOUR_1_BASED));
          break;
          }

        // Maps 'k' to HOUR_OF_DAY_1_BASED (1-24) and, in the next case, 'K' to HOUR (0-11).
        case 'k' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'k')
            {
            i++;
            }
          loPattern.add(new Integer(HOUR_OF_DAY_1_BASED));
          break;
          }

        case 'K' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'K')
            {
            i++;
            }
          loPattern.add(new Integer(HOUR));
          break;
          }

        case 'm' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'm')
            {
            i++;
            }
          loPattern.add(new Integer(MINUTE));
          break;
          }

        case 's' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 's')
            {
            i++;
            }
          loPattern.add(new Integer(SECOND));
          break;
          }

        case 'S' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'S')
            {
            i++;
            }
          loPattern.add(new Integer(MILLISECOND));
          break;
          }

        case 'z' :
          {
          // Count digits.
          int liCount = 1;
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'z')
            {
            liCount++;
            i++;
            }

          // Depending digit count, change behaviour.
          if (liCount < 4)
            {
            loPattern.add(new Integer(TIMEZONE_ABBR));
            }
          else
            {
            loPattern.add(new Integer(TIMEZONE));
            }
          break;
          }

        case 'w' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'w')
            {
            i++;
            }
          loPattern.add(new Integer(WEEK_IN_YEAR));
          break;
          }

        case 'W' :
          {
          while (i + 1 < pSPattern.length() && pSPattern.charAt(i + 1) == 'W')
            {
            i++;
            }
          loPattern.add(new Integer(WEEK_IN_MONTH));
          break;
          }

        // Any other character, including unrecognised letters, is kept as a literal.
        default :
          {
          loPattern.add(new Integer(lcDigit));
          break;
          }
        }
      }

    // Literals are stored as their non-negative character codes, beside the negative field codes.
    caiPattern = new int[loPattern.size()];
    for (int i = 0; i < loPattern.size(); i++)
      {
      caiPattern[i] = loPattern.get(i).intValue();
      }
    }

  /**
   * Returns a FastDateFormat for the standard date.
   *
   * @return        Date format (DAY_OF_MONTH/MONTH/YEAR).
   */
  public static FastDateFormat getDateInstance()
    {
    // The same shared instance is returned to every caller. setLocale or setTimeZone on it affects
    // all of them.
    return coDateInstance;
    }

  /**
   * Returns a FastDateFormat for the standard date.
   *
   * @param       poLocale Locale to use.
   * @return        Date format for the locale.
   */
  public static FastDateFormat getDateInstance(Locale poLocale)
    {
    // For French language or British (GB) country, use default.
    if ("fr".equals(poLocale.getLanguage()) || "GB".equals(poLocale.getCountry()))
      {
      return coDateInstance;
      }

    if (coLocalizedStaticFormats == null)
      {
      coLocalizedStaticFormats = new HashMap<String, FastDateFormat>();
      }

    // The "D_", "T_" and "DT_" prefixes let the date, time and date-time formats share one cache
    // keyed by Locale.toString().
    FastDateFormat loFormat = coLocalizedStaticFormats.get("D_" + poLocale.toString());
    if (loFormat == null)
      {
      // If not in library, guess.
      if ("en".equals(poLocale.getLanguage()))
        {
        loFormat = new FastDateFormat("MM/dd/yyyy", poLocale);
        }
      else if ("de".equals(poLocale.getLanguage()))
        {
        loFormat = new FastDateFormat("dd.MM.yyyy", poLocale);
        }
      else
        {
        // Languages without their own entry get year-month-day.
        loFormat = new FastDateFormat("yyyy-MM-dd", poLocale);
        }
      coLocalizedStaticFormats.put("D_" + poLocale.toString(), loFormat);
      }
    return loFormat;
    }

  /**
   * Returns a FastDateFormat for the standard time.
   *
   * @return        Time format (HOUR_OF_DAY:MINUTE:SECOND).
   */
  public static FastDateFormat getTimeInstance()
    {
    return coTimeInstance;
    }

  /**
   * Returns a FastDateFormat for the standard time.
   *
   * @param       poLocale Locale to use.
   * @return        Time format for the locale.
   */
  public static FastDateFormat getTimeInstance(Locale poLocale)
    {
    // For French language or British (GB) country, use default.
    if ("fr".equals(poLocale.getLanguage()) || "GB".equals(poLocale.getCountry()))
      {
      return coTimeInstance;
      }

    if (coLocalizedStaticFormats == null)
      {
      coLocalizedStaticFormats = new HashMap<String, FastDateFormat>();
      }

    FastDateFormat loFormat = coLocalizedStaticFormats.get("T_" + poLocale.toString());
    if (loFormat == null)
      {
      // If not in library, guess.
      if ("de".equals(poLocale.getLanguage()))
        {
        // German time uses dots as separators.
        loFormat = new FastDateFormat("HH.mm.ss", poLocale);
        }
      else
        {
        loFormat = new FastDateFormat("HH:mm:ss", poLocale);
        }
      coLocalizedStaticFormats.put("T_" + poLocale.toString(), loFormat);
      }
    return loFormat;
    }

  /**
   * Returns a FastDateFormat for the standard date and time.
   *
   * @return        DateTime format date/time.
   */
  public static FastDateFormat getDateTimeInstance()
    {
    return coDateTimeInstance;
    }

  /**
   * Returns a FastDateFormat for the standard date and time.
   *
   * @param       poLocale Locale to use.
   * @return        DateTime format for the locale.
   */
  public static FastDateFormat getDateTimeInstance(Locale poLocale)
    {
    // For French language or British (GB) country, use default.
    if ("fr".equals(poLocale.getLanguage()) || "GB".equals(poLocale.getCountry()))
      {
      return coDateTimeInstance;
      }

    if (coLocalizedStaticFormats == null)
      {
      coLocalizedStaticFormats = new HashMap<String, FastDateFormat>();
      }

    FastDateFormat loFormat = coLocalizedStaticFormats.get("DT_" + poLocale.toString());
    if (loFormat == null)
      {
      // If not in library, guess.
      if ("en".equals(poLocale.getLanguage()))
        {
        loFormat = new FastDateFormat("MM/dd/yyyy HH:mm:ss", poLocale);
        }
      else if ("de".equals(poLocale.getLanguage()))
        {
        loFormat = new FastDateFormat("dd.MM.yyyy HH.mm.ss", poLocale);
        }
      else
        {
        loFormat = new FastDateFormat("yyyy-MM-dd HH:mm:ss", poLocale);
        }
      coLocalizedStaticFormats.put("DT_" + poLocale.toString(), loFormat);
      }
    return loFormat;
    }

  /**
   * Sets the locale for day/month names.
   *
   * @param     poLocale Locale for day/month names (null if default).
   */
  public void setLocale(Locale poLocale)
    {
    // coLocale starts out null. Without the null test, passing null at construction would skip the
    // body and leave the name arrays unset. The comparison is by reference, so an equal but
    // distinct Locale still goes through the cache lookup.
    if (coLocale != poLocale || coLocale == null)
      {
      coLocale = poLocale;

      // Change month names according to the language.
      if (coLocale == null)
        {
        caSDaysInst = caSDays;
        caSMonthsInst = caSMonths;
        }
      else
        {
        // Month and day arrays are loaded and stored together. A months entry therefore always has
        // a matching days entry for line 865.
        String[] laSMonths = coMonthsLoaded.get(poLocale);

        // Load days/months for that language.
        if (laSMonths == null)
          {
          ResourceBundle loRes = Resources.getResources(poLocale);
          // Resource keys are the fully qualified class name, then "#", then the lowercase English
          // name, for example "...FastDateFormat#january".
          String lSPrefixe = FastDateFormat.class.getName() + "#";

          // Load months.
          caSMonthsInst = new String[]
             {
             loRes.getString(lSPrefixe + "january"),
             loRes.getString(lSPrefixe + "february"),
             loRes.getString(lSPrefixe + "march"),
             loRes.getString(lSPrefixe + "april"),
             loRes.getString(lSPrefixe + "may"),
             loRes.getString(lSPrefixe + "june"),
             loRes.getString(lSPrefixe + "july"),
             loRes.getString(lSPrefixe + "august"),
             loRes.getString(lSPrefixe + "september"),
             loRes.getString(lSPrefixe + "october"),
             loRes.getString(lSPrefixe + "november"),
             loRes.getString(lSPrefixe + "december")
             };

          // Load days.
          caSDaysInst = new String[]
             {
             loRes.getString(lSPrefixe + "sunday"),
             loRes.getString(lSPrefixe + "monday"),
             loRes.getString(lSPrefixe + "tuesday"),
             loRes.getString(lSPrefixe + "wednesday"),
             loRes.getString(lSPrefixe + "thursday"),
             loRes.getString(lSPrefixe + "friday"),
             loRes.getString(lSPrefixe + "saturday")
             };

          // Store for future use.
          coMonthsLoaded.put(poLocale, caSMonthsInst);
          coDaysLoaded.put(poLocale, caSDaysInst);
          }
        else
          {
          // Already loaded, load it.
          caSMonthsInst = laSMonths;
          caSDaysInst = coDaysLoaded.get(poLocale);
          }
        }
      }
    }

  /**
   * Changes the timezone the formatter should use.
   *
   * @param     poTimeZone TimeZone to use. Set  null to reset to default.
   */
  public void setTimeZone(TimeZone poTimeZone)
    {
    coTimeZone = poTimeZone;
    }

  /**
   * Format a date/time into a string.
   *
   * @param       poDate Date to format.
   * @return        String with date/time formated.
   */
  public final String format(Date poDate)
    {
    return format(poDate, new StringBuffer(), new FieldPosition(0)).toString();
    }

  /**
   * Formats a Date, or a Number of milliseconds, into the given buffer.
   */
  @Override
  public StringBuffer format(Object poObject,
     StringBuffer pSToAppendTo,
     FieldPosition poPos)
    {
    if (poObject instanceof Date)
      {
      return format((Date)poObject, pSToAppendTo, poPos);
      }
    else if(poObject instanceof Number)
      {
      // A Number is read as milliseconds since the epoch; longValue() drops any fraction.
      return format(new Date(((Number)poObject).longValue()), pSToAppendTo, poPos);
      }
    else
      {
      throw new IllegalArgumentException("Cannot format given Object as a Date");
      }
    }

  /**
   * Format a date/time into a buffer.
   *
   * @param       poDate Date to format.
   * @param       pSToAppendTo Buffer to append to.
   * @return        The given buffer.
   */
  public StringBuffer format(Date poDate, StringBuffer pSToAppendTo)
    {
    // The field position is not used by formatting, so null is accepted.
    return format(poDate, pSToAppendTo, null);
    }

  /**
   * Format a date/time into a buffer.
   *
   * @param       poDate Date to format.
   * @param       pSToAppendTo Buffer to append to.
   * @param       poPos Field position (unused).
   * @return        The given buffer.
   */
  public StringBuffer format(Date poDate, StringBuffer pSToAppendTo, FieldPosition poPos)
    {
    // Fails fast on a null date before a calendar is taken from the pool.
    if (poDate == null)
      {
      throw new NullPointerException();
      }

    // Get a calendar instance, that we can change in timezone.
    Calendar loCalendar;
    // An instance with a locale builds a fresh calendar on every call. Only locale-less instances
    // borrow from the shared pool, and the release after the loop mirrors this.
    if (coLocale != null)
      {
      loCalendar = Calendar.getInstance(coLocale);
      }
    else
      {
      loCalendar = (Calendar) coCalendarPool.acquire();
      }

    // The instant is set first. Changing the zone afterwards keeps that instant and recomputes the
    // fields in coTimeZone.
    loCalendar.setTime(poDate);
    if (coTimeZone != null)
      {
      loCalendar.setTimeZone(coTimeZone);
      }

    // Handle each part of the pattern.
    for (int i = 0; i < caiPattern.length; i++)
      {
      switch (caiPattern[i])
        {
        case DAY_OF_MONTH :
          {
          int liDigit = loCalendar.get(Calendar.DAY_OF_MONTH);
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case DAY_OF_YEAR :
          {
          pSToAppendTo.append(loCalendar.get(Calendar.DAY_OF_YEAR));
          break;
          }
        case DAY_OF_WEEK :
          {
          // Calendar.DAY_OF_WEEK runs from SUNDAY = 1, while caSDaysInst is Sunday-first starting
          // at 0.
          pSToAppendTo.append(caSDaysInst[loCalendar.get(Calendar.DAY_OF_WEEK) - 1]);
          break;
          }
        case DAY_OF_WEEK_ABBR :
          {
          // Every day name must have at least three characters, otherwise substring throws.
          pSToAppendTo.append(caSDaysInst[loCalendar.get(Calendar.DAY_OF_WEEK) - 1].substring(0, 3));
          break;
          }
        case MONTH :
          {
          int liDigit = loCalendar.get(Calendar.MONTH) + 1;
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case MONTH_NAME :
          {
          pSToAppendTo.append(caSMonthsInst[loCalendar.get(Calendar.MONTH)]);
          break;
          }
        case MONTH_NAME_ABBR :
          {
          // Every month name must have at least three characters, otherwise substring throws.
          pSToAppendTo.append(caSMonthsInst[loCalendar.get(Calendar.MONTH)].substring(0, 3));
          break;
          }
        case YEAR_SHORT :
          {
          // Keeps the last two digits and pads them. 1987 gives "87" and 2005 gives "05".
          int liDigit = loCalendar.get(Calendar.YEAR) % 100;
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case YEAR :
          {
          pSToAppendTo.append(loCalendar.get(Calendar.YEAR));
          break;
          }
        case AM_PM :
          {
          // Calendar.AM is 0. The AM/PM and era texts are fixed and do not follow coLocale.
          if (loCalendar.get(Calendar.AM_PM) == 0)
            {
            pSToAppendTo.append("AM");
            }
          else
            {
            pSToAppendTo.append("PM");
            }
          break;
          }
        case ERA :
          {
          // GregorianCalendar.AD is 1; every other era value is written as "BC".
          if (loCalendar.get(Calendar.ERA) == 1)
            {
            pSToAppendTo.append("AD");
            }
          else
            {
            pSToAppendTo.append("BC");
            }
          break;
          }
        case HOUR_OF_DAY :
          {
          int liDigit = loCalendar.get(Calendar.HOUR_OF_DAY);
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case HOUR :
          {
          int liDigit = loCalendar.get(Calendar.HOUR);
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case HOUR_OF_DAY_1_BASED :
          {
          // Midnight prints as "24"; every other hour as in HOUR_OF_DAY.
          int liDigit = (loCalendar.get(Calendar.HOUR_OF_DAY) + 23) % 24 + 1;
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case HOUR_1_BASED :
          {
          // Hour 0 of each half-day prints as 12, so noon is 12 PM.
          int liDigit = (loCalendar.get(Calendar.HOUR) + 11) % 12 + 1;
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case MINUTE :
          {
          int liDigit = loCalendar.get(Calendar.MINUTE);
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case SECOND :
          {
          int liDigit = loCalendar.get(Calendar.SECOND);
          if (liDigit < 10)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case MILLISECOND :
          {
          // Pads to three digits. 7 gives "007" and 45 gives "045".
          int liDigit = loCalendar.get(Calendar.MILLISECOND);
          if (liDigit < 10)
            {
            pSToAppendTo.append("00");
            }
          else if (liDigit < 100)
            {
            pSToAppendTo.append('0');
            }
          pSToAppendTo.append(liDigit);
          break;
          }
        case WEEK_IN_YEAR :
          {
          pSToAppendTo.append(loCalendar.get(Calendar.WEEK_OF_YEAR));
          break;
          }
        case WEEK_IN_MONTH :
          {
          pSToAppendTo.append(loCalendar.get(Calendar.WEEK_OF_MONTH));
          break;
          }
        case TIMEZONE_ABBR :
          {
          TimeZone loTimeZone;
          if (coTimeZone == null)
            {
            loTimeZone = loCalendar.getTimeZone();
            }
          else
            {
            loTimeZone = coTimeZone;
            }
          if (coLocale == null)
            {
            // The daylight flag passed here is whether the zone observes daylight saving at all,
            // not whether the formatted instant falls in it. With no locale, the JVM default
            // locale names the zone.
            pSToAppendTo.append(loTimeZone.getDisplayName(loTimeZone.useDaylightTime(), TimeZone.SHORT));
            }
          else
            {
            pSToAppendTo.append(loTimeZone.getDisplayName(loTimeZone.useDaylightTime(), TimeZone.SHORT, coLocale));
            }
          break;
          }
        case TIMEZONE :
          {
          TimeZone loTimeZone;
          if (coTimeZone == null)
            {
            loTimeZone = loCalendar.getTimeZone();
            }
          else
            {
            loTimeZone = coTimeZone;
            }
          if (coLocale == null)
            {
            pSToAppendTo.append(loTimeZone.getDisplayName(loTimeZone.useDaylightTime(), TimeZone.LONG));
            }
          else
            {
            pSToAppendTo.append(loTimeZone.getDisplayName(loTimeZone.useDaylightTime(), TimeZone.LONG, coLocale));
            }
          break;
          }
        default :
          {
          // Any other code is a literal character. Field codes are negative and characters are
          // never negative, so the two cannot collide.
          pSToAppendTo.append((char)caiPattern[i]);
          break;
          }
        }
      }

    // Restore timezone, before a pooled calendar can go to another thread.
    if (coTimeZone != null)
      {
      loCalendar.setTimeZone(TimeZone.getDefault());
      }

    // Release calendar if necessary.
    if (coLocale == null)
      {
      // Only pooled calendars are returned; one made for coLocale is left for collection.
      coCalendarPool.release(loCalendar);
      }

    return pSToAppendTo;
    }

  /**
   * Parse a date/time from a string. Exception are throw if parsing
   * fails.
   *
   * @param       pSSource Date to parse in String format.
   * @return        Date parsed from the given String.
   * @exception     ParseException Invalid date.
   */
  public Date parse(String pSSource) throws ParseException
    {
    ParsePosition loPos = new ParsePosition(0);
    Date loResult = (Date)parseObject(pSSource,loPos);
    // parseObject returns null and leaves the index unchanged on failure, so an index still at 0
    // is the failure signal here.
    if (loPos.getIndex() == 0)
      {
      throw new ParseException("Unparseable date: \"" + pSSource + "\"" , loPos.getErrorIndex());
      }
    return loResult;
    }

  /**
   * Parses a date from the string, starting at the given position.
   */
  @Override
  public Object parseObject(String pSSource, ParsePosition poPos)
    {
    // The position is read before anything else, so a null position fails before a calendar is
    // acquired.
    if (poPos == null)
      {
      throw new NullPointerException();
      }

    // Get a calendar instance, that we can change in timezone.
    Calendar loCalendar;
    if (coLocale != null)
      {
      loCalendar = Calendar.getInstance(coLocale);
      // Cleared as the pooled calendar below, so unset fields do not keep the current time.
      loCalendar.clear();
      }
    else
      {
      loCalendar = (Calendar) coCalendarPool.acquire();
      // Pooled calendars still hold the fields of their last use. Clearing means a field the
      // pattern does not set falls back to its epoch default.
      loCalendar.clear();
      }

    try
      {
      // Switch to strict mode for the duration of the conversion.
      if (cbStrict)
        {
        // A non-lenient calendar rejects out-of-range fields such as day 32 or month 13. getTime()
        // below then throws IllegalArgumentException instead of rolling the value into the next
        // month or year, and the parse fails.
        loCalendar.setLenient(false);
        }
      if (coTimeZone != null)
        {
        loCalendar.setTimeZone(coTimeZone);
        }

      // Set index & max allowed.
      int liIndex = poPos.getIndex();
      int liLength = pSSource.length();

      for (int i = 0; i < caiPattern.length; i++)
        {
        // Check if we have reach last digit, and handle new character if not so.
        if (liIndex >= liLength)
          {
          poPos.setErrorIndex(liIndex);
          return null;
          }
        // Each pattern element reads its first character here, before the switch. This is why
        // field cases report a bad first character at liIndex - 1.
        char lcDigit = pSSource.charAt(liIndex++);

        switch (caiPattern[i])
          {
          case DAY_OF_MONTH :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              loCalendar.set(Calendar.DAY_OF_MONTH, liComp);
              break;
              }

            // Numeric fields take one or two digits. When the second character is not a digit it
            // is pushed back with liIndex--, so "5/3" gives 5 and leaves "/" for the separator.
            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              loCalendar.set(Calendar.DAY_OF_MONTH, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.DAY_OF_MONTH, liComp);
              liIndex--;
              }
            break;
            }

          case DAY_OF_WEEK :
            {
            // Collect the day names starting with the character.
            List<String> loDays = new ArrayList<String>(7);
            // Holds each candidate's index in caSDaysInst, parallel to loDays, so the matching day
            // number survives the removals.
            IntList loPos = new IntArrayList(7);
            int j;

            for (j = 0; j < 7; j++)
              {
              if (caSDaysInst[j].charAt(0) == lcDigit)
                {
                loDays.add(caSDaysInst[j]);
                loPos.add(j);
                }
              }

            // Narrow the list of potential days.
            int k = 1;
            // Candidates are narrowed one character at a time until exactly one name remains. Two
            // names with the same first letter are told apart at their first differing character,
            // and that character is consumed. The match is case-sensitive.
            while (loDays.size() != 1)
              {
              if (loDays.isEmpty() || liIndex >= liLength)
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              lcDigit = pSSource.charAt(liIndex++);

              // Kick all not matching days.
              j = loDays.size();
              // Walking backwards lets entries be removed without shifting the ones not yet
              // checked. loPos is removed in step so it keeps the same order as loDays.
              while (j-- > 0)
                {
                if (loDays.get(j).charAt(k) != lcDigit)
                  {
                  loDays.remove(j);
                  loPos.removeAt(j);
                  }
                }
              k++;
              }

            // Load remainder.
            String lSFound = loDays.get(0);
            // The rest of the name after the deciding character must match exactly. For example,
            // once one name is left after its second character, characters 2 to the end are
            // checked against the input.
            for (j = k; j < lSFound.length(); j++)
              {
              if (liIndex >= liLength || pSSource.charAt(liIndex++) != lSFound.charAt(j))
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              }

            // Eventually matching, set the day (Calendar days are 1-based).
            loCalendar.set(Calendar.DAY_OF_WEEK, loPos.get(0) + 1);
            break;
            }

          case DAY_OF_WEEK_ABBR :
            {
            // Make sure that we have 2 more characters.
            char[] lacName = new char[3];
            lacName[0] = lcDigit;
            for (int j = 1; j < 3; j++)
              {
              if (liIndex >= liLength)
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              lacName[j] = pSSource.charAt(liIndex++);
              }

            // Retrieve day index.
            String lSAbbrev = new String(lacName);
            boolean lbFound = false;

            for (int j = 0; j < 7; j++)
              {
              // Exactly three input characters are compared, case-sensitively, with the first
              // three of each name. The first match wins, so names sharing a three-letter prefix
              // resolve to the earlier one.
              if (lSAbbrev.equals(caSDaysInst[j].substring(0, 3)))
                {
                loCalendar.set(Calendar.DAY_OF_WEEK, j + 1);
                lbFound = true;
                break;
                }
              }
            if (!lbFound)
              {
              // Points the error back at the start of the three-character abbreviation.
              poPos.setErrorIndex(liIndex - 3);
              return null;
              }
            break;
            }

          case MONTH :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.MONTH, liComp - 1);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.MONTH, liComp * 10 + (lcDigit - '0') - 1);
              }
            else
              {
              loCalendar.set(Calendar.MONTH, liComp - 1);
              liIndex--;
              }
            break;
            }

          case MONTH_NAME :
            {
            // Collect the month names starting with the character.
            List<String> loMonths = new ArrayList<String>(12);
            IntList loPos = new IntArrayList(12);
            int j;

            for (j = 0; j < 12; j++)
              {
              if (caSMonthsInst[j].charAt(0) == lcDigit)
                {
                loMonths.add(caSMonthsInst[j]);
                loPos.add(j);
                }
              }

            // Narrow the list of potential months.
            int k = 1;
            // Narrows month names the same way as the day-name case above. The match is
            // case-sensitive, and the deciding character is consumed.
            while (loMonths.size() != 1)
              {
              if (loMonths.isEmpty() || liIndex >= liLength)
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              lcDigit = pSSource.charAt(liIndex++);

              // Kick all not matching months.
              j = loMonths.size();
              while (j-- > 0)
                {
                if (loMonths.get(j).charAt(k) != lcDigit)
                  {
                  loMonths.remove(j);
                  loPos.removeAt(j);
                  }
                }
              k++;
              }

            // Load remainder.
            String lSFound = loMonths.get(0);
            for (j = k; j < lSFound.length(); j++)
              {
              if (liIndex >= liLength || pSSource.charAt(liIndex++) != lSFound.charAt(j))
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              }

            // Eventually matching, set the month.
            loCalendar.set(Calendar.MONTH, loPos.get(0));
            break;
            }

          case MONTH_NAME_ABBR :
            {
            // Make sure that we have 2 more characters.
            char[] lacName = new char[3];
            lacName[0] = lcDigit;
            for (int j = 1; j < 3; j++)
              {
              if (liIndex >= liLength)
                {
                poPos.setErrorIndex(liIndex);
                return null;
                }
              lacName[j] = pSSource.charAt(liIndex++);
              }

            // Retrieve month index.
            String lSAbbrev = new String(lacName);
            boolean lbFound = false;

            for (int j = 0; j < 12; j++)
              {
              if (lSAbbrev.equals(caSMonthsInst[j].substring(0, 3)))
                {
                loCalendar.set(Calendar.MONTH, j);
                lbFound = true;
                break;
                }
              }
            if (!lbFound)
              {
              // Points the error back at the start of the three-character abbreviation.
              poPos.setErrorIndex(liIndex - 3);
              return null;
              }
            break;
            }

          case YEAR_SHORT :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              if (liComp <= ciShortYearLimit)
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury + liComp);
                }
              else
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury - 100 + liComp);
                }
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits, we have it!
              liComp = liComp * 10 + (lcDigit - '0');
              if (liComp <= ciShortYearLimit)
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury + liComp);
                }
              else
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury - 100 + liComp);
                }
              }
            else
              {
              // 1 digit, exit.
              if (liComp <= ciShortYearLimit)
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury + liComp);
                }
              else
                {
                loCalendar.set(Calendar.YEAR, ciShortYearBaseCentury - 100 + liComp);
                }
              liIndex--;
              }
            break;
            }

          case YEAR :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            // Reads up to four digits in total and stops early at a non-digit. "19875" reads 1987
            // and leaves "5" for the next element. The full year is taken as written, with no
            // century window.
            for (int j = 0; j < 3; j++)
              {
              // Each time we do not have an ending, try to load one more
              // digit.
              if (liIndex >= liLength)
                {
                break;
                }

              lcDigit = pSSource.charAt(liIndex++);
              if (lcDigit >= '0' && lcDigit <= '9')
                {
                liComp = liComp * 10 + (lcDigit - '0');
                }
              else
                {
                liIndex--;
                break;
                }
              }
            loCalendar.set(Calendar.YEAR, liComp);

            break;
            }

          case HOUR_OF_DAY_1_BASED :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits, 24 being midnight.
              liComp = liComp * 10 + (lcDigit - '0');
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp == 24 ? 0 : liComp);
              }
            else
              {
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp);
              liIndex--;
              }
            break;
            }

          case HOUR_1_BASED :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.HOUR, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits, 12 being hour 0 of its half-day.
              liComp = liComp * 10 + (lcDigit - '0');
              loCalendar.set(Calendar.HOUR, liComp == 12 ? 0 : liComp);
              }
            else
              {
              loCalendar.set(Calendar.HOUR, liComp);
              liIndex--;
              }
            break;
            }

          case HOUR_OF_DAY :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.HOUR_OF_DAY, liComp);
              liIndex--;
              }
            break;
            }

          case HOUR :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.HOUR, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.HOUR, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.HOUR, liComp);
              liIndex--;
              }
            break;
            }

          case MINUTE :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.MINUTE, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.MINUTE, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.MINUTE, liComp);
              liIndex--;
              }
            break;
            }

          case SECOND :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.SECOND, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.SECOND, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.SECOND, liComp);
              liIndex--;
              }
            break;
            }

          case MILLISECOND :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';

            // Reads up to three digits. "7" sets 7 ms, not 700.
            for (int j = 0; j < 2; j++)
              {
              // Each time we do not have an ending, try to load one more
              // digit.
              if (liIndex >= liLength)
                {
                break;
                }

              lcDigit = pSSource.charAt(liIndex++);
              if (lcDigit >= '0' && lcDigit <= '9')
                {
                liComp = liComp * 10 + (lcDigit - '0');
                }
              else
                {
                liIndex--;
                break;
                }
              }
            loCalendar.set(Calendar.MILLISECOND, liComp);
            break;
            }

          case WEEK_IN_YEAR :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';
            if (liIndex >= liLength)
              {
              // 1 digit, exit.
              loCalendar.set(Calendar.WEEK_OF_YEAR, liComp);
              break;
              }

            lcDigit = pSSource.charAt(liIndex++);
            if (lcDigit >= '0' && lcDigit <= '9')
              {
              // 2 digits.
              loCalendar.set(Calendar.WEEK_OF_YEAR, liComp * 10 + (lcDigit - '0'));
              }
            else
              {
              loCalendar.set(Calendar.WEEK_OF_YEAR, liComp);
              liIndex--;
              }
            break;
            }

          case WEEK_IN_MONTH :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            // Exactly one digit is read for the week in the month.
            loCalendar.set(Calendar.WEEK_OF_MONTH, lcDigit - '0');
            break;
            }

          case DAY_OF_YEAR :
            {
            if (lcDigit < '0' || lcDigit > '9')
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }

            int liComp = lcDigit - '0';

            // Reads up to three digits in total, enough for day 366.
            for (int j = 0; j < 2; j++)
              {
              // Each time we do not have an ending, try to load one more
              // digit.
              if (liIndex >= liLength)
                {
                break;
                }

              lcDigit = pSSource.charAt(liIndex++);
              if (lcDigit >= '0' && lcDigit <= '9')
                {
                liComp = liComp * 10 + (lcDigit - '0');
                }
              else
                {
                liIndex--;
                break;
                }
              }
            loCalendar.set(Calendar.DAY_OF_YEAR, liComp);
            break;
            }

          case ERA :
            {
            // Make sure that we have 1 more characters.
            char[] lacName = new char[2];
            lacName[0] = lcDigit;
            if (liIndex >= liLength)
              {
              poPos.setErrorIndex(liIndex);
              return null;
              }
            lacName[1] = pSSource.charAt(liIndex++);

            // Retrieve ERA.
            if ((lacName[0] == 'A' || lacName[0] == 'a') && (lacName[1] == 'D' || lacName[1] == 'd'))
              {
              loCalendar.set(Calendar.ERA, GregorianCalendar.AD);
              }
            else if ((lacName[0] == 'B' || lacName[0] == 'b') && (lacName[1] == 'C' || lacName[1] == 'c'))
              {
              loCalendar.set(Calendar.ERA, GregorianCalendar.BC);
              }
            else
              {
              poPos.setErrorIndex(liIndex - 2);
              return null;
              }
            break;
            }

          case AM_PM :
            {
            // Make sure that we have 1 more character.
            char[] lacName = new char[2];
            lacName[0] = lcDigit;
            if (liIndex >= liLength)
              {
              poPos.setErrorIndex(liIndex);
              return null;
              }
            lacName[1] = pSSource.charAt(liIndex++);

            // Retrieve AM_PM.
            if ((lacName[0] == 'A' || lacName[0] == 'a') && (lacName[1] == 'M' || lacName[1] == 'm'))
              {
              loCalendar.set(Calendar.AM_PM, GregorianCalendar.AM);
              }
            else if ((lacName[0] == 'P' || lacName[0] == 'p') && (lacName[1] == 'M' || lacName[1] == 'm'))
              {
              loCalendar.set(Calendar.AM_PM, GregorianCalendar.PM);
              }
            else
              {
              poPos.setErrorIndex(liIndex - 2);
              return null;
              }
            break;
            }

          default :
            {
            // As long as the built-in separator match.
            if (caiPattern[i] != lcDigit)
              {
              poPos.setErrorIndex(liIndex - 1);
              return null;
              }
            break;
            }
          }
        }

      // The index moves only on success. Every failure path leaves it where the caller put it, and
      // parse() relies on that to detect failure. Input left after the last pattern element is not
      // an error; the index simply stops before it.
      Date loResult = loCalendar.getTime();
      poPos.setIndex(liIndex);
      return loResult;
      }
    catch (IllegalArgumentException leInvalid)
      {
      // Field out of range in strict mode: the index stays where the caller put it.
      poPos.setErrorIndex(poPos.getIndex());
      return null;
      }
    finally
      {
      // Ensure strict and timezone mode are reset.
      if (coLocale == null)
        {
        if (cbStrict)
          {
          loCalendar.setLenient(true);
          }
        if (coTimeZone != null)
          {
          loCalendar.setTimeZone(TimeZone.getDefault());
          }
        // Runs on every path, including the early null returns and exceptions from getTime(), so
        // the pooled calendar always goes back.
        coCalendarPool.release(loCalendar);
        }
      }
    }
  }
