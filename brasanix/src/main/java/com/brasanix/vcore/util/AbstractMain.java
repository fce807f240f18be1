/*
 * Runs a shared startup sequence for command-line programs. execute builds the switch list, with
 * nine built-in switches placed ahead of the caller's, registers a resource resolver and parses
 * the arguments through Configuration. It then applies process-wide settings: text antialiasing,
 * protocol handler packages, plugin jars added to the system class loader, locale, look and feel,
 * logging and an optional auto-shutdown timer. Along the way it handles the informational switches
 * that print help, version, configuration, system properties or library versions. The software
 * description sits in a static field that the help and version text read, and Configuration.init
 * must succeed before any Configuration value is read.
 */
package com.brasanix.vcore.util;

import com.brasanix.vcore.io.ApplicationResourceResolver;
import com.brasanix.vcore.io.FileToolkit;
import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.commandline.PrefixedValuedSwitch;
import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;
import com.brasanix.vcore.util.version.AbstractVersion;
import com.brasanix.vcore.util.version.IVersionDescriptor;
import com.brasanix.vcore.util.version.JarVersion;
import com.brasanix.vcore.util.version.SoftwareVersion;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Generic entry point for java applications in the vcore library, featuring command line processing
 * and standard options.
 * 
 */
public abstract class AbstractMain {
    /**
     * Public exit code; execute itself only passes 0, 1 or 100 to System.exit.
     */
    public static final int EXIT_AND_RESTART_EXIT_CODE = 113;

    /**
     * Static, so it is shared by every instance, and each constructor overwrites it, so the most
     * recently constructed instance decides it; when null, help and version text fall back to
     * "unknown program" and empty strings.
     */
    protected static SoftwareVersion coInfos;

    /**
     * Captured when the class is initialized, which can be earlier than the call to execute.
     */
    private static long clStartTime = System.currentTimeMillis();

    public static long getStartTime() {
        return clStartTime;
    }

    protected AbstractMain() {
        // Clears any description left by an earlier instance, because the field is static.
        coInfos = null;
    }

    /**
     * Creates the base main class
     * 
     * @param poInfos information about the software
     */
    protected AbstractMain(final SoftwareVersion poInfos) {
        coInfos = poInfos;
    }

    public static SoftwareVersion getSoftwareInfo() {
        // Returns null after the no-argument constructor, or when null was passed in.
        return coInfos;
    }

    /**
     * Handles the consumption of the command line arguments
     * 
     * @param paSArgs the command line arguments
     * @param paoTokens the list of expected command line switches
     */
    protected void execute(final String[] paSArgs, final Switch[] paoTokens) {
        // The first nine entries are the built-in switches, so the caller's switches start at
        // index 9.
        Switch[] laoTokens = setupSwitches(paoTokens);

        try {
            // registerInstance is looked up with getDeclaredMethod and made accessible so it can
            // be called whatever its visibility; the null receiver makes it a static call, and any
            // failure is silently ignored so startup goes on.
            final Method loRegisterMethod = ResourceResolver.class.getDeclaredMethod(
                    "registerInstance", ResourceResolver.class);
            loRegisterMethod.setAccessible(true);
            loRegisterMethod.invoke(null, new ApplicationResourceResolver());
        }
        catch (final Exception leIgnored) {
        }

        // Configure
        if (!Configuration.init(paSArgs, laoTokens, true)) {
            // When parsing fails, the name/version header and the parser's error go to stderr and
            // the process exits with code 1, before any other setting is applied.
            final StringBuffer lSBuffer = new StringBuffer();
            printVersion(lSBuffer);
            lSBuffer.append(Configuration.getErrorMessage()).append('\n');
            System.err.println(lSBuffer.toString());
            System.exit(1);
        }

        // text antialiasing enabled unless already set
        if (System.getProperty("swing.aatext") == null) {
            // Only set when the property was not already given, for example with -D on the java
            // command line.
            System.setProperty("swing.aatext", "true");
        }

        // protocol handler installation
        final String lSProperty = System.getProperty("java.protocol.handler.pkgs");
        // The JDK reads this property as a '|'-separated package list, so the vcore package is
        // appended rather than replacing existing entries; the indexOf check stops the same
        // package being added twice.
        if (lSProperty == null) {
            System.setProperty("java.protocol.handler.pkgs", "com.brasanix.vcore.protocols");
        }
        else if (lSProperty.indexOf("com.brasanix.vcore.protocols") == -1) {
            System.setProperty("java.protocol.handler.pkgs", lSProperty
                    + "|com.brasanix.vcore.protocols");
        }

        // Load secondary plugins
        final String[] laSPluginsDir = (String[]) Configuration.get("/commandline/pluginsdir");
        if (laSPluginsDir != null) {
            URLClassLoader loClassLoader = null;

            try {
                // Throws ClassCastException when the system class loader is not a URLClassLoader,
                // which is reported at the catch below and skips all plugin loading.
                loClassLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
                final Class<?> loClassLoaderClass = URLClassLoader.class;

                Method loAddMethod = null;
                try {
                    // addURL is protected in URLClassLoader, hence getDeclaredMethod plus
                    // setAccessible before it can be invoked from here.
                    loAddMethod = loClassLoaderClass.getDeclaredMethod("addURL",
                            new Class[] {
                                URL.class
                            });
                    loAddMethod.setAccessible(true);

                    final FilenameFilter loFilter = new FilenameFilter() {
                        @Override
                        public boolean accept(final File poDir, final String pSName) {
                            // Accepts a directory entry only when FileToolkit reports its
                            // extension as exactly "jar".
                            return "jar".equals(FileToolkit.getExtension(pSName));
                        }
                    };

                    try {
                        final ResourceResolver loResolver = ResourceResolver.getInstance();

                        // The try inside the loop means an IOException skips only that entry,
                        // while an access or invocation failure from addURL ends the whole loop.
                        for (int i = 0; i < laSPluginsDir.length; i++) {
                            try {
                                // Only local resources are accepted, because directories must be
                                // listed and jar manifests opened as files.
                                if (loResolver.isLocalResource(laSPluginsDir[i])) {
                                    final File loFile = loResolver
                                            .resolveResourceFile(laSPluginsDir[i]);
                                    if (loFile.isDirectory()) {
                                        // A directory entry loads every jar directly inside it, in
                                        // whatever order listFiles returns; subdirectories are not
                                        // searched.
                                        final File[] laoEntries = loFile.listFiles(loFilter);

                                        for (int j = 0; j < laoEntries.length; j++) {
                                            loadJarPlugin(loClassLoader, loAddMethod, loFile,
                                                    laoEntries[j]);
                                        }
                                    }
                                    else {
                                        if ("jar".equals(FileToolkit.getExtension(loFile))) {
                                            // A single jar uses its own parent directory as the
                                            // base for resolving its manifest Class-Path.
                                            loadJarPlugin(loClassLoader, loAddMethod,
                                                    loFile.getParentFile(), loFile);
                                        }
                                        else {
                                            System.err.println("Warning : Plugin entry "
                                                    + laSPluginsDir[i]
                                                    + " not valid ; skipping.");
                                        }
                                    }
                                }
                                else {
                                    System.err
                                            .println("Warning : Plugin entry "
                                                    + laSPluginsDir[i]
                                                    + " not valid (external resources not supported) ; skipping.");
                                }
                            }
                            catch (final IOException leIO) {
                                System.err.println("Warning : Plugin entry " + laSPluginsDir[i]
                                        + " not valid (" + leIO.toString() + ") ; skipping.");
                            }
                        }
                    }
                    catch (final InvocationTargetException leTarget) {
                        System.err
                                .println("Warning : Not a valid URLClassLoader ; can't automatically load plugins.");
                    }
                    catch (final IllegalAccessException leAccess) {
                        System.err
                                .println("Warning : Not a valid URLClassLoader ; can't automatically load plugins.");
                    }
                }
                catch (final NoSuchMethodException leNotFound) {
                    System.err
                            .println("Warning : Not a valid URLClassLoader ; can't automatically load plugins.");
                }
            }
            catch (final ClassCastException leCast) {
                System.err
                        .println("Warning : ClassLoader is not an URLClassLoader ; can't automatically load plugins.");
            }
        }

        // A command-line locale takes precedence over a configured common locale, because the
        // common value is only the fallback argument of getString.
        if (Configuration.contains("/commandline/locale")
                || Configuration.contains("/common/locale")) {
            final Locale loLocale = LocaleFactory
                    .createLocale(Configuration.getString("/commandline/locale",
                            Configuration.getString("/common/locale")));

            // After the JVM default locale changes, Resources is reset and the switch list is
            // rebuilt, so the usage text printed below uses descriptions looked up again.
            Locale.setDefault(loLocale);
            Resources.setLocale(null);

            laoTokens = setupSwitches(paoTokens);
        }

        // HELP
        if (Configuration.getBoolean("/commandline/help")) {
            final StringBuffer lSBuffer = new StringBuffer();
            printUsage(lSBuffer, laoTokens);
            System.out.print(lSBuffer.toString());
            System.exit(0);
        }

        // VERSION INFORMATION

        if (Configuration.getBoolean("/commandline/version")) {
            // Unlike help, the version switch does not exit; startup continues after printing.
            final StringBuffer lSBuffer = new StringBuffer();
            printVersion(lSBuffer);
            System.out.println(lSBuffer.toString());
            System.out.flush();
        }

        // CONFIGURATION
        if (Configuration.getBoolean("/commandline/verbose")) {
            System.out.println(Resources.getString(AbstractMain.class, "config_content") + " :");
            System.out.println(Configuration.toStringStatic());
            System.out.flush();
        }

        // SYSTEM PROPERTIES
        if (Configuration.getBoolean("/commandline/sysverbose")) {
            System.out.println(Resources.getString(AbstractMain.class, "system_summary") + " :");
            final Properties loProperties = System.getProperties();
            // Entries print in the Properties hash order, which is not sorted.
            for (final Map.Entry<Object, Object> loEntry : loProperties.entrySet()) {
                System.out.println("[" + loEntry.getKey() + "] = " + '"' + loEntry.getValue() + '"');
            }
            System.out.flush();
        }

        // VERSION DUMP
        if (Configuration.getBoolean("/commandline/dumpversion")) {
            // Prints the application's own description first, then one block per jar from
            // scanJarFiles, then the descriptors that had no jar source.
            System.out.println(Resources.getString(AbstractMain.class, "version_summary") + " :");
            System.out.println();
            System.out.println(Resources.getString(AbstractMain.class, "version_software") + " :");
            try {
                // The writer wraps System.out and is never closed, so stdout stays usable; it is
                // flushed before the println calls so buffered text keeps its place in the output.
                final OutputStreamWriter poWriter = new OutputStreamWriter(System.out);
                if (coInfos != null) {
                    dumpVersion(coInfos, poWriter);
                }
                poWriter.flush();
                System.out.println(Resources.getString(AbstractMain.class, "version_libraries")
                        + " :");
                final Iterator<Map.Entry<String, Object>> loIt = scanJarFiles().entrySet()
                        .iterator();
                List<JarVersion> loNotJars = null;

                while (loIt.hasNext()) {
                    final Map.Entry<String, Object> loEntry = loIt.next();
                    // The null key holds the list of descriptors without a JAR_SOURCE, collected
                    // here and printed after all jars.
                    if (loEntry.getKey() == null) {
                        loNotJars = (List) loEntry.getValue();
                    }
                    else {
                        final Object loValue = loEntry.getValue();
                        // A null value marks a jar found only through its manifest, with no
                        // version descriptor; for key "file:/lib/foo.jar" this prints "*** foo.jar
                        // ***", "> foo.jar" and "> JAR file:/lib/foo.jar".
                        if (loValue == null) {
                            final String lSName = loEntry.getKey();
                            final String lSLineSep = System.getProperty("line.separator");
                            poWriter.write("*** " + lSName.substring(lSName.lastIndexOf('/') + 1)
                                    + " ***" + lSLineSep);
                            poWriter.write("> " + lSName.substring(lSName.lastIndexOf('/') + 1)
                                    + lSLineSep);
                            poWriter.write("> JAR " + lSName + lSLineSep + lSLineSep);
                        }
                        else {
                            dumpVersion((JarVersion) loValue, poWriter);
                        }
                    }
                }

                if (loNotJars != null) {
                    // Walks the list from its last element to its first, so these descriptors
                    // print in reverse order of collection.
                    for (int i = loNotJars.size(); i-- > 0;) {
                        dumpVersion(loNotJars.get(i), poWriter);
                    }
                }

                poWriter.flush();
            }
            catch (final IOException e) {
            }
            System.out.flush();
        }

        // Accepted values are "system", "crossplatform", a skin theme pack after one of the two
        // skin prefixes, or otherwise a look-and-feel class name passed straight to UIManager.
        if (Configuration.contains("/commandline/swingui")
                || Configuration.contains("/common/swingui")) {
            try {
                final String lSLookAndFeel = Configuration.getString("/commandline/swingui",
                        Configuration.getString("/common/swingui"));
                if ("system".equals(lSLookAndFeel)) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                else if ("crossplatform".equals(lSLookAndFeel)) {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                }
                else if (lSLookAndFeel.startsWith("com.l2fprod.gui.plaf.skin.SkinLookAndFeel:")
                        || lSLookAndFeel.startsWith("skinlf:")) {
                    try {
                        // The skin look and feel is reached only by reflection, so its library can
                        // be absent; everything after the first ':' is resolved as the theme pack
                        // URL, loaded, set as the skin, and a new instance is then installed.
                        final Class<?> loSkinLnFClass = Class
                                .forName("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
                        final URL loURLThemePack = ResourceResolver.getInstance()
                                .resolveResourceURL(
                                        lSLookAndFeel.substring(lSLookAndFeel.indexOf(':') + 1));
                        loSkinLnFClass.getMethod("setSkin", Class.forName("com.l2fprod.gui.plaf.skin.Skin")).invoke(
                                null, loSkinLnFClass.getMethod("loadThemePack", URL.class).invoke(
                                        null, loURLThemePack));
                        UIManager.setLookAndFeel((LookAndFeel) loSkinLnFClass.newInstance());
                    }
                    catch (final ClassNotFoundException leNotFound) {
                        System.err
                                .println("Warning : Unsupported look and feel (SkinLookAndFeel) ; will use default look and feel");
                    }
                }
                else {
                    UIManager.setLookAndFeel(lSLookAndFeel);
                }

                // Reached only after setLookAndFeel succeeds; a failure throws past these two
                // calls, so window decorations keep their defaults.
                JFrame.setDefaultLookAndFeelDecorated(true);
                JDialog.setDefaultLookAndFeelDecorated(true);
            }
            // CHECKSTYLE_OFF: IllegalCatch
            catch (final Exception leIgnored) {
            }
            // CHECKSTYLE_ON: IllegalCatch
        }

        // LOG SYSTEM INIT
        final String lSLogInit = Configuration.getString("/log/system", "Std");
        try {
            final Class<?> loClass = Class
                    .forName("com.brasanix.vcore.util.logging." + lSLogInit + "LogInitializer");
            loClass.getMethod("init", new Class[0]).invoke(null, new Object[0]);
        }
        catch (final Exception leExc) {
            // A missing class or failing init is only reported on stderr; startup still completes.
            System.err.println(Resources.getString(AbstractMain.class, "log_load_failure") + " : "
                    + leExc.toString());
        }

        // DELAY OPTION
        if (Configuration.contains("/commandline/delay")
                || Configuration.contains("/common/delay")) {
            // The command-line delay overrides the common one; for example "5m" sleeps 5 × 60 ×
            // 1000 = 300000 ms, "30s" sleeps 30000 ms, and a bare "45" is read as seconds, 45000
            // ms.
            final String lSDelay = Configuration.getString("/commandline/delay",
                    Configuration.getString("/common/delay"));
            // Runs on its own thread, so execute returns immediately and the application keeps
            // working until the delay ends.
            final Thread loDelay = new Thread("Auto shutdown") {
                @Override
                public void run() {
                    try {
                        try {
                            if (lSDelay.endsWith("m") || lSDelay.endsWith("M")) {
                                Thread.sleep(Integer
                                        .parseInt(lSDelay.substring(0, lSDelay.length() - 1))
                                        * 60 * 1000);
                            }
                            else if (lSDelay.endsWith("s") || lSDelay.endsWith("S")) {
                                Thread.sleep(Integer
                                        .parseInt(lSDelay.substring(0, lSDelay.length() - 1)) * 1000);
                            }
                            else {
                                Thread.sleep(Integer.parseInt(lSDelay) * 1000);
                            }

                            Logger.getLogger("vcore").info(
                                    "com.brasanix.util.AbstractMain#delay_finished");
                            // Exit code 100 marks the timed shutdown, logged just before.
                            System.exit(100);
                        }
                        catch (final NumberFormatException leParse) {
                            // A malformed value is only found once this thread starts, so the
                            // fatal error and exit code 1 come from this thread.
                            fatalError("Impossible de d\u00e9coder la valeur du d\u00e9lai sp\u00e9cifi\u00e9", 1);
                        }
                    }
                    catch (final InterruptedException leChk) {
                    }
                }
            };

            loDelay.start();
        }
    }

    /**
     * Setups the command line switch tokens using the client provided list of tokens
     * 
     * @param paoRefTokens pre-allocated client command line switch tokens
     */
    protected Switch[] setupSwitches(final Switch[] paoRefTokens) {
        // Returns a new array each call, with nine built-in switches followed by the caller's; for
        // example three caller switches give a twelve-entry array with the caller's at indices 9
        // to 11.
        final Switch[] laoTokens = new Switch[paoRefTokens.length + 9];

        // The caller's Switch objects are placed in the new array, not copied, so the same
        // instances are shared with paoRefTokens.
        System.arraycopy(paoRefTokens, 0, laoTokens, 9, paoRefTokens.length);
        laoTokens[0] = new Switch("help", Resources.getString(AbstractMain.class, "opt_help"));
        laoTokens[1] = new Switch("version", Resources.getString(AbstractMain.class, "opt_version"));
        laoTokens[2] = new Switch("verbose", Resources.getString(AbstractMain.class, "opt_verbose"));
        laoTokens[3] = new Switch("sysverbose", Resources.getString(AbstractMain.class,
                "opt_sysverbose"));
        laoTokens[4] = new Switch("dumpversion", Resources.getString(AbstractMain.class,
                "opt_dumpversion"));
        // The path-separator splitting gives pluginsdir its String[] value read in execute.
        laoTokens[5] = new ValuedSwitch("pluginsdir", Resources.getString(AbstractMain.class,
                "opt_pluginsdir"), String[].class, File.pathSeparatorChar, null);
        laoTokens[6] = new ValuedSwitch("delay", Resources.getString(AbstractMain.class,
                "opt_delay"), String.class, null);
        laoTokens[7] = new ValuedSwitch("locale", Resources.getString(AbstractMain.class,
                "opt_locale"), String.class, null);
        laoTokens[8] = new ValuedSwitch("swingui", Resources.getString(AbstractMain.class,
                "opt_swingui"), String.class, null);

        return laoTokens;
    }

    private void dumpVersion(final AbstractVersion poVersion, final Writer poWriter)
            throws IOException {
        final String lSLineSep = System.getProperty("line.separator");

        poWriter.write("*** " + poVersion.getName() + " ***" + lSLineSep);
        poWriter.write("> " + poVersion.getName() + " [" + poVersion.getID() + "] "
                + poVersion.getVersion() + lSLineSep);
        String lSText = (String) poVersion.getProperty("JAR_SOURCE");
        if (lSText != null) {
            poWriter.write("> JAR " + lSText + lSLineSep);
        }
        lSText = poVersion.getTranslatedStringProperty("COPYRIGHT_SHORT");
        if (lSText != null) {
            poWriter.write("> " + lSText + lSLineSep);
        }

        final String[] laSText = poVersion.getTranslatedTextProperty("AUTHORS");
        if (laSText != null) {
            poWriter.write("> ");
            for (int i = 0; i < laSText.length; i++) {
                if (i > 0) {
                    poWriter.write(", ");
                }
                poWriter.write(laSText[i]);
            }
            poWriter.write(lSLineSep);
        }
        lSText = poVersion.getTranslatedStringProperty("DESCRIPTION_SHORT");
        if (lSText != null) {
            poWriter.write("> " + lSText + lSLineSep);
        }

        // The closing blank line uses "\n", whereas the lines above use the platform separator.
        poWriter.write("\n");
    }

    /**
     * Gets the application name to be used when rendering help information.
     */
    protected String getApplicationName() {
        // Returns the shared description's name, or "unknown program" when no description was
        // given.
        if (coInfos != null) {
            return coInfos.getName();
        }

        return "unknown program";
    }

    /**
     * Gets the application resume to be used when rendering help information.
     */
    protected String getResume() {
        // Help text uses the same text as getSummary unless a subclass overrides one of them.
        return getSummary();
    }

    /**
     * Gets the application summary to be used when rendering help information.
     */
    protected String getSummary() {
        if (coInfos != null) {
            // The full DESCRIPTION is preferred over DESCRIPTION_SHORT; the lines are joined with
            // the platform separator, and "" is returned when neither property or no description
            // exists.
            String[] laSInfos = coInfos.getTranslatedTextProperty("DESCRIPTION");

            if (laSInfos == null) {
                laSInfos = coInfos.getTranslatedTextProperty("DESCRIPTION_SHORT");
                if (laSInfos == null) {
                    return "";
                }
            }
            final String lSLineSep = System.getProperty("line.separator");

            final StringBuffer lSBuffer = new StringBuffer();
            for (int i = 0; i < laSInfos.length; i++) {
                if (i > 0) {
                    lSBuffer.append(lSLineSep);
                }
                lSBuffer.append(laSInfos[i]);
            }

            return lSBuffer.toString();
        }

        return "";
    }

    /**
     * Gets the application current version string, used when rendering help information.
     */
    protected String getVersion() {
        if (coInfos != null) {
            // Returns "" without a description, which renders as "[]" in the version header.
            return coInfos.getVersion().toString();
        }

        return "";
    }

    /**
     * Reports a fatal error and exits with the provided error code
     * 
     * @param pSMessage the message to report to the user
     * @param piErrorCode the process exit code used to exit the program
     */
    protected final void fatalError(final String pSMessage, final int piErrorCode) {
        // Used by the delay thread and available to subclasses; the message goes to stderr after
        // the name/version header and a localized label, then the process exits with the given
        // code.
        final String lSLineSep = System.getProperty("line.separator");
        final StringBuffer lSBuffer = new StringBuffer();

        printVersion(lSBuffer);

        lSBuffer.append(lSLineSep).append(Resources.getString(AbstractMain.class, "fatal_error"))
                .append(" : ").append(lSLineSep).append(pSMessage);

        System.err.println(lSBuffer);
        System.exit(piErrorCode);
    }

    /**
     * Writes the program version string to the provided buffer
     */
    private final void printVersion(final StringBuffer pSBuffer) {
        // Produces "name [version]" plus a line separator, for example "unknown program []" when
        // no description was given.
        pSBuffer.append(getApplicationName()).append(" [").append(getVersion()).append("]").append(
                System.getProperty("line.separator"));
    }

    /**
     * Writes the usage command line options to the provided buffer
     * 
     * @param pSBuffer the buffer to write the usage arguments
     * @param paoSwitches the list of command line switches to render
     */
    private final void printUsage(final StringBuffer pSBuffer, final Switch[] paoSwitches) {
        final String lSLineSep = System.getProperty("line.separator");

        printVersion(pSBuffer);
        if (coInfos != null) {
            final String lSCopyright = coInfos.getTranslatedStringProperty("COPYRIGHT_SHORT");
            if (lSCopyright != null) {
                pSBuffer.append(lSCopyright).append(lSLineSep).append(lSLineSep);
            }
        }
        pSBuffer.append(getSummary()).append(lSLineSep);

        if (paoSwitches.length > 0) {
            pSBuffer.append(Resources.getString(AbstractMain.class, "usage") + " :")
                    .append(lSLineSep);
            int liSize, liMaxSize = 0;

            for (int i = 0; i < paoSwitches.length; i++) {
                // The measured width is one less than the printed prefix: "-D<...> <k=v>" is 13
                // characters, measured as 6 + 1 + 5 = 12, while a plain "-delay <value>" measures
                // 1 + 5 + 7 = 13 and prints 14.
                if (paoSwitches[i] instanceof PrefixedValuedSwitch) {
                    liSize = 6 + paoSwitches[i].getName().length() + paoSwitches[i].getSyntax().length();
                }
                else {
                    liSize = 1 + paoSwitches[i].getName().length() + paoSwitches[i].getSyntax().length();
                }
                if (liSize > liMaxSize) {
                    liMaxSize = liSize;
                }
            }

            // Column width is at least 23 so the fixed "-config <arg1;arg2...>" row (22
            // characters) still gets padding of liMaxSize - 21. Every row is padded to liMaxSize +
            // 1 characters before its description. For example, a name "delay" with a 7-character
            // syntax measures 13, then gets 23 - 5 - 7 - 1 = 10 spaces, for a 24-character prefix.
            liMaxSize = java.lang.Math.max(23, liMaxSize);

            // The -config row is written by hand because it is never among paoSwitches.
            pSBuffer.append("-config <arg1;arg2...>").append(
                    StringUtil.repeatedString(' ', liMaxSize - 21)).append(
                    Resources.getString(AbstractMain.class, "opt_config")).append(lSLineSep);

            for (int i = 0; i < paoSwitches.length; i++) {
                pSBuffer.append('-').append(paoSwitches[i].getName());

                if (paoSwitches[i] instanceof PrefixedValuedSwitch) {
                    // Prefixed switches show "<...>" right after the name, followed by a space and
                    // the syntax, with padding reduced by the same 6 used when measuring.
                    pSBuffer.append("<...>").append(' ').append(paoSwitches[i].getSyntax()).append(
                            StringUtil.repeatedString(' ', liMaxSize
                                    - paoSwitches[i].getName().length()
                                    - paoSwitches[i].getSyntax().length() - 6));
                }
                else {
                    pSBuffer.append(' ').append(paoSwitches[i].getSyntax()).append(
                            StringUtil.repeatedString(' ', liMaxSize
                                    - paoSwitches[i].getName().length()
                                    - paoSwitches[i].getSyntax().length() - 1));
                }
                pSBuffer.append(paoSwitches[i].getComment());
                // Only Switch subclasses show a default; plain Switch flags never do, and a null
                // default is also omitted.
                if (!paoSwitches[i].getClass().equals(Switch.class)) {
                    final Object loDefault = paoSwitches[i].getDefault();

                    if (loDefault != null) {
                        pSBuffer.append(" (").append(
                                Resources.getString(AbstractMain.class, "default_values")).append(
                                " : ").append(loDefault).append(')');
                    }
                }

                pSBuffer.append(lSLineSep);
            }
        }
    }

    private void loadJarPlugin(final ClassLoader poClassLoader, final Method poAddMethod,
            final File poDirectory, final File poJarFile) throws MalformedURLException,
            IllegalAccessException, InvocationTargetException, IOException {
        // The jar is opened only to read its manifest and is closed in the finally block before it
        // is added to the class loader.
        final JarFile loJarFile = new JarFile(poJarFile);
        final Manifest loManifest;
        try {
            loManifest = loJarFile.getManifest();
        }
        finally {
            loJarFile.close();
        }

        if (loManifest != null) {
            final Attributes loAttributes = loManifest.getMainAttributes();

            final String lSClassPath = loAttributes.getValue("Class-Path");

            if (lSClassPath != null) {
                // Class-Path entries are separated by single spaces; empty strings from repeated
                // spaces are skipped, and each entry is resolved as a file path relative to the
                // jar's directory.
                final String[] laSEntries = lSClassPath.split(" ");

                for (int i = 0; i < laSEntries.length; i++) {
                    if (laSEntries[i].length() > 0) {
                        final File loDependentJarFile = new File(poDirectory, laSEntries[i]);
                        // Dependencies that do not exist are skipped silently; existing ones are
                        // loaded recursively first, so a jar's dependencies reach the class loader
                        // before the jar itself.
                        if (loDependentJarFile.exists()) {
                            final File loDependentDirFile = loDependentJarFile.getParentFile();
                            loadJarPlugin(poClassLoader, poAddMethod, loDependentDirFile,
                                    loDependentJarFile);
                        }
                    }
                }
            }

        }

        // Adds the jar to the class loader handed in, which execute obtains from the system class
        // loader.
        poAddMethod.invoke(poClassLoader, poJarFile.toURL());
    }

    private Map<String, Object> scanJarFiles() {
        // Keys are jar source strings; each value is the JarVersion for that jar, or null when the
        // jar was seen only through its manifest; the null key holds a list of descriptors without
        // a jar source.
        final Map<String, Object> loJars = new HashMap<String, Object>();
        final Iterator<IVersionDescriptor> loIt = JarVersion.getVersions();

        while (loIt.hasNext()) {
            final JarVersion loVersion = (JarVersion) loIt.next();
            final String lSJarName = (String) loVersion.getProperty("JAR_SOURCE");

            if (lSJarName != null) {
                // A second descriptor with the same jar source replaces the first in the map.
                loJars.put(lSJarName, loVersion);
            }
            else {
                List<JarVersion> loList = (List) loJars.get(null);

                if (loList == null) {
                    loList = new ArrayList<>();
                    loJars.put(null, loList);
                }

                loList.add(loVersion);
            }
        }

        try {
            final Enumeration<?> loEnumeration = Thread.currentThread().getContextClassLoader()
                    .getResources("META-INF/MANIFEST.MF");

            while (loEnumeration.hasMoreElements()) {
                final String lSNextURL = ((URL) loEnumeration.nextElement()).toString();

                // Manifests from directories or other non-jar URLs are ignored.
                if (lSNextURL.startsWith("jar:")) {
                    // For "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" this gives "file:/a/b.jar".
                    final String lSJarName = lSNextURL.substring(4, lSNextURL.indexOf('!'));

                    // Only adds the jar when no descriptor already used exactly the same string,
                    // so an existing JarVersion is never replaced by null.
                    if (!loJars.containsKey(lSJarName)) {
                        loJars.put(lSJarName, null);
                    }
                }
            }
        }
        catch (final IOException leIgnored) {
        }

        return loJars;
    }
}
