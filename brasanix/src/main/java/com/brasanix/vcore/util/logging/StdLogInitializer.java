/*
 * Builds java.util.logging handlers and loggers from the configuration tree. init first walks the
 * /log/handlers categories, creating each handler, applying its encoding, level, filter and
 * formatter, and recording the settings it used as a signature; a handler whose signature equals
 * one already recorded, in this call or an earlier one, is dropped in favour of the recorded
 * handler. Each handler is bound to its short name for this call only. init then walks
 * /log/loggers and, for each logger not configured by an earlier call, sets its level, filter and
 * parent-handler use and attaches the named handlers. The two static sets carry this state across
 * calls, so repeated calls reuse handlers and leave configured loggers untouched.
 */
package com.brasanix.vcore.util.logging;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.text.FastDateFormat;
import com.brasanix.vcore.util.Configuration;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;
import java.util.logging.SocketHandler;

/**
 * Initializes a standard JDK logger based on the configuration.
 *
 */

public class StdLogInitializer
{
    /**
     * Names of loggers already set up; a name listed here is skipped by later init calls even if
     * its configuration changed.
     */
    private static Set<String> coConfiguredLoggers = new HashSet<String>();
    /**
     * Signatures of the handlers kept so far, each also holding the handler itself under
     * "-handler"; nothing here removes entries.
     */
    private static HashSet<HashMap<String,Object>> coConfiguredHandlers = new HashSet<HashMap<String,Object>>();

    /**
     * Hidden constructor.
     */

    private StdLogInitializer()
    {}

    /**
     * Initializes loggers.<br>
     * This method should be called before any JDK logger is retrieved.
     */

    public static void init()
    {
        // Short handler name to handler for this call; a name may map to a handler created by an
        // earlier call when its signature matched.
        Map<String,Handler> loHandlersMap = new HashMap<String,Handler>();

        // Keys come back as full paths; the short name is taken later by stripping
        // "/log/handlers/".
        Iterator<?> loHandlers = Configuration.categoriesIterator("/log/handlers");
        handlerLoop:
        while (loHandlers.hasNext())
        {
            String lSHandlerKey = (String)loHandlers.next();
            // A handler with no class setting is a ConsoleHandler.
            String lSClassName = Configuration.getString(lSHandlerKey+"/class","java.util.logging.ConsoleHandler");
            // The signature gets one entry per setting actually applied, so two handlers match
            // only when they used the same class and the same applied settings.
            HashMap<String,Object> loHandlerSignature = new HashMap<String,Object>();
            loHandlerSignature.put("class",lSClassName);
            Handler loHandler = null;
            try
            {
                if ("java.util.logging.SocketHandler".equals(lSClassName))
                {
                    String lSHost = Configuration.getString(lSHandlerKey+"/properties/host","localhost");
                    int liPort = Configuration.getInt(lSHandlerKey+"/properties/port",1000);
                    // SocketHandler connects in its constructor, so an unreachable host fails here
                    // and the catch below skips the handler.
                    loHandler = new SocketHandler(lSHost,liPort);
                    loHandlerSignature.put("host",lSHost);
                    loHandlerSignature.put("port",String.valueOf(liPort));
                }
                else if ("java.util.logging.FileHandler".equals(lSClassName))
                {
                    // Each %d in the file pattern is replaced by the current date before
                    // FileHandler sees it: %d{format} uses that FastDateFormat pattern,
                    // %d{format,zone} also sets the time zone, and a bare %d gives yyyyMMdd. For
                    // example logs/app-%d.log becomes logs/app-, the eight-digit date, then .log.
                    // Other % tokens are left for FileHandler. The date is taken once here, so the
                    // file name does not change while the handler runs.
                    String lSFilePattern = Configuration.getString(lSHandlerKey+"/properties/pattern","%h/java%u.log");
                    int liPos;
                    while ((liPos = lSFilePattern.indexOf("%d")) != -1)
                    {
                        // A %d at the very end cannot carry braces and takes the default format.
                        if ((liPos != (lSFilePattern.length()-2)) && (lSFilePattern.charAt(liPos+2) == '{'))
                        {
                            // A missing closing brace gives -1 here and the substring call throws,
                            // which drops the handler.
                            int liArgsPos = lSFilePattern.indexOf('}',liPos+2);
                            String[] laSArgs = lSFilePattern.substring(liPos+3,liArgsPos).split(",");
                            FastDateFormat loformat = new FastDateFormat(laSArgs[0]);
                            if (laSArgs.length > 1)
                                loformat.setTimeZone(TimeZone.getTimeZone(laSArgs[1]));

                            lSFilePattern = lSFilePattern.substring(0,liPos) + loformat.format(new Date()) + lSFilePattern.substring(liArgsPos+1);
                        }
                        else
                        {
                            lSFilePattern = lSFilePattern.substring(0,liPos) + new FastDateFormat("yyyyMMdd").format(new Date()) + lSFilePattern.substring(liPos+2);
                        }
                    }
                    // For FileHandler, limit 0 means no size limit; count 1 keeps a single file,
                    // and append false overwrites it.
                    int liLimit = Configuration.getInt(lSHandlerKey+"/properties/limit",0);
                    int liCount = Configuration.getInt(lSHandlerKey+"/properties/count",1);
                    boolean lbAppend = Configuration.getBoolean(lSHandlerKey+"/properties/append",false);
                    loHandler = new FileHandler(lSFilePattern,liLimit,liCount,lbAppend);
                    loHandlerSignature.put("pattern",lSFilePattern);
                    loHandlerSignature.put("limit",String.valueOf(liLimit));
                    loHandlerSignature.put("count",String.valueOf(liCount));
                    loHandlerSignature.put("append",String.valueOf(lbAppend));
                }
                else if ("java.util.logging.MemoryHandler".equals(lSClassName))
                {
                    // The target is looked up among handlers bound earlier in this loop, so it
                    // must come before the memory handler in iteration order; an unbound name
                    // passes null, which MemoryHandler rejects.
                    String lSHandlerTarget = Configuration.getString(lSHandlerKey+"/properties/target");
                    int liSize = Configuration.getInt(lSHandlerKey+"/properties/size",1000);
                    String lSLevel = Configuration.getString(lSHandlerKey+"/properties/trigger-level","SEVERE");
                    // The trigger level name is read as a Level field, so an unknown name throws
                    // and drops the handler.
                    loHandler = new MemoryHandler(loHandlersMap.get(lSHandlerTarget),liSize,(Level)Level.class.getField(lSLevel).get(null));
                    loHandlerSignature.put("target",lSHandlerTarget);
                    loHandlerSignature.put("size",String.valueOf(liSize));
                    loHandlerSignature.put("trigger-level",lSLevel);
                }
                else
                {
                    // Any other class is built through its no-argument constructor and records
                    // only its class and the common settings below, so two such handlers of one
                    // class with equal common settings are merged.
                    loHandler = (Handler)Class.forName(lSClassName).newInstance();
                }
                // An unsupported encoding throws from setEncoding and drops the whole handler.
                if (Configuration.contains(lSHandlerKey+"/properties/encoding"))
                {
                    String lSEncoding = Configuration.getString(lSHandlerKey+"/properties/encoding");
                    loHandler.setEncoding(lSEncoding);
                    loHandlerSignature.put("encoding",lSEncoding);
                }
                try
                {
                    // An unknown level name is ignored: the handler keeps its own level and the
                    // signature gets no level entry.
                    String lSLevel = Configuration.getString(lSHandlerKey+"/properties/level","INFO");
                    loHandler.setLevel((Level)Level.class.getField(lSLevel).get(null));
                    loHandlerSignature.put("level",lSLevel);
                }
                catch (Exception leIgnore)
                {}
                // Filter loading failures are silent and leave the filter out of the signature.
                String lSFilter = Configuration.getString(lSHandlerKey+"/properties/filter");
                if ((lSFilter != null))
                {
                    try
                    {
                        loHandler.setFilter((Filter)Class.forName(lSFilter).newInstance());
                        loHandlerSignature.put("filter",lSFilter);
                    }
                    catch (Exception leIgnore)
                    {}
                }
                String lSFormatter = Configuration.getString(lSHandlerKey+"/properties/formatter");
                if ((lSFormatter != null))
                {
                    try
                    {
                        // A formatter failure is printed, but the handler is still kept and
                        // registered.
                        Formatter loFormat = (Formatter)Class.forName(lSFormatter).newInstance();
                        loHandlerSignature.put("formatter",lSFormatter);
                        loHandler.setFormatter(loFormat);
                        // For SimplePatternFormatter a format-patterns map takes precedence over a
                        // single format-pattern string.
                        if (loFormat instanceof SimplePatternFormatter)
                        {
                            Map<String,String> loPatterns = (Map<String,String>)Configuration.getMap(lSHandlerKey+"/properties/format-patterns");
                            if (loPatterns != null)
                            {
                                ((SimplePatternFormatter)loFormat).setPattern(loPatterns);
                                loHandlerSignature.put("format-patterns",loPatterns);
                            }
                            else
                            {
                                String lSPattern = Configuration.getString(lSHandlerKey+"/properties/format-pattern");
                                if (lSPattern != null)
                                {
                                    ((SimplePatternFormatter)loFormat).setPattern(lSPattern);
                                    loHandlerSignature.put("format-pattern",lSPattern);
                                }
                            }
                        }
                    }
                    catch (Exception leProblem)
                    {
                        leProblem.printStackTrace();
                    }
                }
                // Then check if a similar handler has already been created
                for (HashMap<String,Object> loTestHandler : coConfiguredHandlers)
                    if (equalsHandler(loTestHandler,loHandlerSignature))
                    {
                        // An equal signature from this call or an earlier one wins. The key is
                        // bound to that handler, and the one just built is not registered.
                        // It is closed, except a MemoryHandler, whose close would close its target.
                        if (!(loHandler instanceof MemoryHandler))
                            loHandler.close();
                        loHandlersMap.put(lSHandlerKey.substring("/log/handlers/".length()),(Handler)loTestHandler.get("-handler"));
                        continue handlerLoop;
                    }
                // The handler was new for us
                loHandlersMap.put(lSHandlerKey.substring("/log/handlers/".length()),loHandler);
                // The handler is stored only after the comparison, so a stored signature has one
                // key more than a new candidate with the same settings, which equalsHandler relies
                // on.
                loHandlerSignature.put("-handler",loHandler);
                coConfiguredHandlers.add(loHandlerSignature);
            }
            catch (Exception leProblem)
            {
                // A failure closes a partly built handler, except a MemoryHandler whose close
                // would also close its target, and leaves the short name unbound, so loggers
                // naming it skip it.
                if ((loHandler != null) && !(loHandler instanceof MemoryHandler))
                    loHandler.close();
                System.err.println(Resources.getString(StdLogInitializer.class,"invalid_handler_1")+lSClassName+Resources.getString(StdLogInitializer.class,"invalid_handler_2"));
                leProblem.printStackTrace();
            }
        }

        // Then create/configure loggers
        Iterator<String> loLogs = Configuration.categoriesIterator("/log/loggers");
        // Loggers are configured only after every handler is bound, so a logger can name any
        // handler from this call.
        while (loLogs.hasNext())
        {
            String lSLoggerKey = loLogs.next();
            // The logger name is the key without its "/log/loggers/" prefix.
            String lSRealKey = lSLoggerKey.substring("/log/loggers/".length());
            if (!coConfiguredLoggers.contains(lSRealKey))
            {
                // Get the logger
                Logger loLogger;
                // With res-bundle set, the logger is fetched with that resource bundle name.
                String lSResourceBundle = Configuration.getString(lSLoggerKey+"/res-bundle");
                if (lSResourceBundle == null)
                    loLogger = Logger.getLogger(lSRealKey);
                else
                    loLogger = Logger.getLogger(lSRealKey,lSResourceBundle);
                // Set the level
                String lSLevel = Configuration.getString(lSLoggerKey+"/level");
                // A missing or unknown level name sets null, which makes the logger inherit its
                // parent's level.
                if (lSLevel == null)
                    loLogger.setLevel(null);
                else
                    try
                    {
                        loLogger.setLevel((Level)Level.class.getField(lSLevel).get(null));
                    }
                    catch (Exception lePb)
                    {
                        loLogger.setLevel(null);
                    }
                //  Set the filter
                String lSFilter = Configuration.getString(lSLoggerKey+"/filter");
                // Filter failures are ignored and the logger gets no new filter.
                if ((lSFilter != null))
                {
                    try
                    {
                        loLogger.setFilter((Filter)Class.forName(lSFilter).newInstance());
                    }
                    catch (Exception leIgnore)
                    {}
                }
                // Defaults to true, so records also reach the parent's handlers unless configured
                // otherwise.
                loLogger.setUseParentHandlers(Configuration.getBoolean(lSLoggerKey+"/use-parent-handlers",true));
                // set the handlers
                List<String> loHandlers1 = (List<String>)Configuration.getList(lSLoggerKey+"/handlers");
                // Handlers are added from last to first. Names not bound above are skipped.
                if (loHandlers1 != null)
                    for (int i = loHandlers1.size(); i-->0;)
                    {
                        Handler loBound = loHandlersMap.get(loHandlers1.get(i));
                        if (loBound != null)
                            loLogger.addHandler(loBound);
                    }

                // Recorded only after its setup finished, so later init calls leave this logger as
                // it is.
                coConfiguredLoggers.add(lSRealKey);
            }
        }
    }

    /**
     * Test if 2 handlers are similar, then returns true (to avoid the
     * instantiation of a similar handler)
     *
     * @param poRefSignature the reference handler signature, composed of a map of values.
     * It has one more key than the new signature (the handler itself).
     * @param poNewSignature the new handler's one
     * @return true when they are same
     */

    private static boolean equalsHandler(HashMap<String,Object> poRefSignature, HashMap<String,Object> poNewSignature)
    {
        // The stored signature carries the extra "-handler" entry, so equal settings mean exactly
        // one key more; with sizes matched, finding every other stored key in the new map with an
        // equal value proves the key sets are the same. For example a FileHandler stored with
        // class, pattern, limit, count, append and level (seven keys with -handler) matches a new
        // one carrying those six equal values.
        if (poRefSignature.size() != (poNewSignature.size()+1))
            return false;
        for (Map.Entry<String,Object> loEntry : poRefSignature.entrySet())
        {
            String lSKey = loEntry.getKey();
            if ("-handler".equals(lSKey))
                continue;
            Object loNewValue = poNewSignature.get(lSKey);
            // A key missing from the new signature counts as a difference; values are compared
            // with equals, so a format-patterns map matches by content.
            if ((loNewValue == null) || !loNewValue.equals(loEntry.getValue()))
                return false;
        }
        return true;
    }
}
