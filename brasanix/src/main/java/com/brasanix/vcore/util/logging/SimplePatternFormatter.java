/*
 * Turns java.util.logging records into text by filling per-level templates whose {name}
 * placeholders stand for record fields. Each template is compiled once by compile into a flat int
 * list held in a CompiledPattern: pairs of non-negative offsets mark literal slices of the
 * template string, and single negative codes mark placeholders. format picks the compiled template
 * for the record's level, falling back to the one stored under the null key, then walks the list
 * appending slices and field values. Both setPattern methods clear all compiled templates before
 * adding new ones, so a later call discards every earlier one.
 */
package com.brasanix.vcore.util.logging;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.text.FastDateFormat;
import com.brasanix.vcore.util.IntArrayList;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class SimplePatternFormatter extends Formatter
{
    /**
     * Placeholder codes are negative so format can tell them apart from literal offsets, which are
     * never below zero; a code fills one slot of the compiled list while a literal slice fills
     * two.
     */
    private static final int ELT_RAW_LEVEL = -1;
    private static final int ELT_LEVEL = -2;
    private static final int ELT_LOGGER = -3;
    private static final int ELT_RAW_MSG = -4;
    private static final int ELT_MSG = -5;
    private static final int ELT_MILLIS = -6;
    private static final int ELT_SEQUENCE = -7;
    private static final int ELT_THREAD = -8;
    private static final int ELT_CLASS = -9;
    private static final int ELT_METHOD = -10;
    private static final int ELT_THROWABLE = -11;
    private static final int ELT_DATE = -12;
    private static final int ELT_TIME = -13;
    private static final int ELT_DATE_TIME = -14;
    private static final int ELT_THROWABLE_CALLSTACK = -15;

    /**
     * Keeps the templates as given, keyed by level name, with "*" as the key in the
     * single-template form.
     */
    private Map<String,String> coPatterns;
    /**
     * Compiled templates by Level; the null key holds the fallback used for any level without its
     * own entry.
     */
    private final Map<Level,CompiledPattern> coInternalPatterns = new HashMap<Level,CompiledPattern>();

    /**
     * Default constructor.<br>
     * Creates a SimpleFormatter with the default pattern (level: msg).
     */

    public SimplePatternFormatter()
    {
        // Prints the level's localized name, a colon and the formatted message, e.g. "INFO :
        // started" where INFO is the localized name.
        this("{level} : {msg}");
    }

    /**
     * Constructor with initial pattern.
     *
     * @param pSPattern the pattern. This pattern will be applied to all messages.
     */

    public SimplePatternFormatter(String pSPattern)
    {
        // The template becomes the fallback for every level; a template with an unclosed brace
        // throws IllegalArgumentException here.
        setPattern(pSPattern);
    }

    /**
     * Constructor with a patterns set.
     *
     * @param poPatterns a map containing all user patterns. The key is one of the
     * Level names (SEVERE, INFO...). A null key or an "*" key will be used if no
     * other key option applies. The value is the pattern associated to each level.
     */

    public SimplePatternFormatter(Map<String,String> poPatterns)
    {
        // The map must not be null, since setPattern iterates its entries directly.
        setPattern(poPatterns);
    }

    /**
     * Specifies a new set of patterns.<br>
     *
     * @param poPatterns a map containing all user patterns. The key is one of the
     * Level names (SEVERE, INFO...). A null key or an "*" key will be used if no
     * other key option applies. The value is the pattern associated to each level.
     */

    public void setPattern(Map<String,String> poPatterns)
    {
        coPatterns = poPatterns;
        // Clearing first means levels absent from the new map lose any template set earlier.
        coInternalPatterns.clear();
        for (Map.Entry<String,String> loEntry : poPatterns.entrySet())
        {
            String lSKey = loEntry.getKey();
            String lSValue = loEntry.getValue();
            // Null, empty and "*" keys all land in the fallback slot; if the map holds more than
            // one of them, whichever the map iterates last wins.
            if ((lSKey != null) && (lSKey.length() != 0) && !"*".equals(lSKey))
            {
                try
                {
                    // The key is resolved by reading the public static field of Level with that
                    // name, so "SEVERE" or "FINE" work but a lowercase or numeric name does not.
                    // Any failure in this step, including a compile error in the value, surfaces
                    // as IllegalArgumentException naming the key.
                    coInternalPatterns.put((Level)Level.class.getField(lSKey).get(null),compile(lSValue));
                }
                catch (Throwable lePb)
                {
                    throw new IllegalArgumentException("Bad pattern key : "+lSKey);
                }
            }
            else
            {
                coInternalPatterns.put(null,compile(lSValue));
            }
        }
    }

    /**
     * Specifies a new pattern for all records.<br>
     *
     * @param pSPattern the new pattern
     */

    public void setPattern(String pSPattern)
    {
        // Unlike the map form, this leaves a single fallback entry, so every level shares one
        // template.
        coInternalPatterns.clear();
        coInternalPatterns.put(null,compile(pSPattern));
        coPatterns = new HashMap<String,String>();
        coPatterns.put("*",pSPattern);
    }

    /**
     * Builds the slot list that format replays: a literal slice is two slots (start, end
     * exclusive) into the template, a placeholder is one negative code, and liStart marks where
     * the next literal slice begins. Example: "{level} : {msg}" yields [-2, 7, 10, -5, 15, 15],
     * that is level, the slice " : ", msg and an empty tail slice.
     */
    private CompiledPattern compile(String pSPattern)
    {
        IntArrayList loInternalPattern = new IntArrayList();
        int liStart = 0;
        final int liSize = pSPattern.length();
        for (int i = 0; i<liSize; i++)
        {
            // A single quote escapes: two quotes give one literal quote, and the three characters
            // '{' give a literal brace. A quote before anything else stays in the text as an
            // ordinary character.
            if (pSPattern.charAt(i) == '\'')
            {
                i++;
                if (i >= liSize)
                    continue;
                if (pSPattern.charAt(i) == '\'')
                {
                    // The slice ends just after the first quote and liStart skips the second, so
                    // "a''b" gives the slices "a'" and "b".
                    loInternalPattern.add(liStart);
                    loInternalPattern.add(i);
                    liStart = i+1;
                }
                else if ((pSPattern.charAt(i) == '{') && (++i<liSize) && (pSPattern.charAt(i) == '\''))
                {
                    // Closes the text before the opening quote, then emits the brace alone as a
                    // one-character slice; liStart moves past the closing quote.
                    loInternalPattern.add(liStart);
                    loInternalPattern.add(i-2);
                    loInternalPattern.add(i-1);
                    loInternalPattern.add(i);
                    liStart = i+1;
                }
            }
            else if (pSPattern.charAt(i) == '{')
            {
                // No empty slice is recorded when a placeholder starts the template or directly
                // follows another.
                if (liStart != i)
                {
                    loInternalPattern.add(liStart);
                    loInternalPattern.add(i);
                }
                // liStart briefly holds the closing brace position; the name between the braces
                // picks the code.
                liStart = pSPattern.indexOf('}',i+1);
                if (liStart == -1)
                    throw new IllegalArgumentException(Resources.getString(SimplePatternFormatter.class, "invalid_pattern"));
                String lSItem = pSPattern.substring(i+1,liStart);
                // An unrecognized name adds no slot, so that placeholder and its braces vanish
                // from the output.
                if ("raw-level".equals(lSItem))
                    loInternalPattern.add(ELT_RAW_LEVEL);
                else if ("level".equals(lSItem))
                    loInternalPattern.add(ELT_LEVEL);
                else if ("logger".equals(lSItem))
                    loInternalPattern.add(ELT_LOGGER);
                else if ("raw-msg".equals(lSItem))
                    loInternalPattern.add(ELT_RAW_MSG);
                else if ("msg".equals(lSItem))
                    loInternalPattern.add(ELT_MSG);
                else if ("millis".equals(lSItem))
                    loInternalPattern.add(ELT_MILLIS);
                else if ("date".equals(lSItem))
                    loInternalPattern.add(ELT_DATE);
                else if ("time".equals(lSItem))
                    loInternalPattern.add(ELT_TIME);
                else if ("date-time".equals(lSItem))
                    loInternalPattern.add(ELT_DATE_TIME);
                else if ("seq".equals(lSItem))
                    loInternalPattern.add(ELT_SEQUENCE);
                else if ("thread".equals(lSItem))
                    loInternalPattern.add(ELT_THREAD);
                else if ("class".equals(lSItem))
                    loInternalPattern.add(ELT_CLASS);
                else if ("method".equals(lSItem))
                    loInternalPattern.add(ELT_METHOD);
                else if ("throw".equals(lSItem))
                    loInternalPattern.add(ELT_THROWABLE);
                else if ("throw-stack".equals(lSItem))
                    loInternalPattern.add(ELT_THROWABLE_CALLSTACK);
                // Moves liStart past the closing brace. i is not advanced, so the loop keeps
                // scanning the placeholder's own characters, which for the names above are letters
                // and hyphens and match neither branch.
                liStart++;
            }
        }
        // The tail slice is empty (start equals end) when the template ends with a placeholder;
        // format then appends nothing for it.
        loInternalPattern.add(liStart);
        loInternalPattern.add(liSize);
        return new CompiledPattern(loInternalPattern,pSPattern);
    }

    /**
     * Formats a LogRecord.
     *
     * @param poRecord The message to format
     */

    @Override
    public String format(LogRecord poRecord)
    {
        StringBuilder lSBuffer = new StringBuilder();
        // Looks up the record's own level first, then the fallback under null; a template map
        // without a fallback key covers only the levels it names.
        CompiledPattern loPattern = coInternalPatterns.get(poRecord.getLevel());
        if (loPattern == null)
            loPattern = coInternalPatterns.get(null);

        final int liSize = loPattern.coIndex.size();
        for (int i = 0; i<liSize; i++)
        {
            // A negative slot is one placeholder; a non-negative one starts a two-slot literal
            // slice.
            int liDirective = loPattern.coIndex.get(i);
            if (liDirective < 0)
            {
                switch (liDirective)
                {
                // raw-level gives the level's plain name, while level below gives its localized
                // name.
                case ELT_RAW_LEVEL:
                    lSBuffer.append(poRecord.getLevel().getName());
                    break;
                case ELT_LEVEL:
                    lSBuffer.append(poRecord.getLevel().getLocalizedName());
                    break;
                case ELT_LOGGER:
                    lSBuffer.append(poRecord.getLoggerName());
                    break;
                case ELT_RAW_MSG:
                    lSBuffer.append(poRecord.getMessage());
                    break;
                // msg goes through Formatter.formatMessage, which localizes and substitutes
                // parameters; raw-msg above appends the message unchanged.
                case ELT_MSG:
                    lSBuffer.append(formatMessage(poRecord));
                    break;
                case ELT_MILLIS:
                    lSBuffer.append(poRecord.getMillis());
                    break;
                case ELT_DATE:
                    // Each date placeholder formats the record's timestamp, not the time of
                    // formatting.
                    lSBuffer.append(FastDateFormat.getDateInstance().format(new Date(poRecord.getMillis())));
                    break;
                case ELT_TIME:
                    lSBuffer.append(FastDateFormat.getTimeInstance().format(new Date(poRecord.getMillis())));
                    break;
                case ELT_DATE_TIME:
                    lSBuffer.append(FastDateFormat.getDateTimeInstance().format(new Date(poRecord.getMillis())));
                    break;
                case ELT_SEQUENCE:
                    lSBuffer.append(poRecord.getSequenceNumber());
                    break;
                case ELT_THREAD:
                    lSBuffer.append(poRecord.getThreadID());
                    break;
                // Absent fields such as an unknown source class are appended by StringBuilder as
                // the text "null".
                case ELT_CLASS:
                    lSBuffer.append(poRecord.getSourceClassName());
                    break;
                case ELT_METHOD:
                    lSBuffer.append(poRecord.getSourceMethodName());
                    break;
                case ELT_THROWABLE:
                    // Records without a throwable add nothing for throw and throw-stack.
                    if (poRecord.getThrown() != null)
                        lSBuffer.append(poRecord.getThrown().toString());
                    break;
                case ELT_THROWABLE_CALLSTACK:
                    if (poRecord.getThrown() != null)
                    {
                        // Only this throwable's frames are written, each followed by the platform
                        // line separator; its message and causes are not.
                        StackTraceElement[] laoStack = poRecord.getThrown().getStackTrace();
                        String lSReturn = System.getProperty("line.separator");
                        for (int j = 0; j<laoStack.length; j++)
                            lSBuffer.append(laoStack[j].toString()).append(lSReturn);
                    }
                    break;
                }
            }
            else
            {
                // The slot after liDirective is the end offset; i++ consumes it so the loop
                // resumes at the next entry.
                lSBuffer.append(loPattern.cSText.substring(liDirective,loPattern.coIndex.get(i+1)));
                i++;
            }
        }
        return lSBuffer.toString();
    }

    /**
     * Pairs the slot list with the template text its offsets refer to; both are fixed once
     * compiled.
     */
    private class CompiledPattern
    {
        public final IntArrayList coIndex;
        public final String cSText;

        public CompiledPattern(IntArrayList poIndex, String pSText)
        {
            super();
            coIndex = poIndex;
            cSText = pSText;
        }
    }
}
