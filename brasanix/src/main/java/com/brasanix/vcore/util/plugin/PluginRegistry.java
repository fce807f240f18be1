/*
 * Finds plugin descriptors listed in service files and passes each one to the abstract register
 * method. scanForPlugins asks the context class loader for every META-INF/services resource named
 * after the category interface. It reads each resource line by line, trimming each line and
 * skipping blank lines and lines that start with '#'. A line prefixed "xml:" is loaded from an XML
 * descriptor file through XMLPluginDescriptorHandler. Any other line, after an optional "class:"
 * prefix is removed, names a descriptor class that is built through its no-argument constructor.
 * After registering a descriptor, the scan tries to call a public no-argument init method on its
 * class. Failures are printed to standard error and the scan continues.
 */
package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.resources.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Enumeration;

import org.xml.sax.SAXException;

/**
 * Abtract-class defining the behavior of a plugin registry.
 * @param <T> The type of the descriptor expected.
 */
public abstract class PluginRegistry<T> {

    /**
     * Register a plugin descriptor for the provided category.
     * @param poCategory The category of the descriptor.
     * @param poPluginDescriptor The descriptor to register.
     * @return The registered descriptor.
     */
    public abstract <C extends T,P extends C> C register(Class<C>poCategory,P poPluginDescriptor);

    /**
     * Covers the unchecked cast of the class loaded by name to the category type.
     */
    @SuppressWarnings("unchecked")
    protected <C extends T> void scanForPlugins (Class<C> poPluginInterface) throws IOException {

        // getResources returns a match from every jar or directory on the path. For the category
        // IDataProcessDescriptor the name is
        // "META-INF/services/com.brasanix.vcore.util.plugin.IDataProcessDescriptor".
        Enumeration<?> loEnumeration = Thread.currentThread().getContextClassLoader()
                .getResources("META-INF/services/" + poPluginInterface.getName());
        while (loEnumeration.hasMoreElements()) {
            URL loNextURL = (URL) loEnumeration.nextElement();
            // Both the reader and the stream are closed even when a line fails; the reader decodes
            // with the platform default charset.
            try (InputStream loStream = loNextURL.openStream();
                 BufferedReader loReader = new BufferedReader(new InputStreamReader(loStream))) {
                String lSLine;
                while ((lSLine = loReader.readLine()) != null) {
                    // Trimming comes first, so "   # note" counts as a comment and "  Foo  "
                    // becomes "Foo".
                    if ((lSLine = lSLine.trim()).length() > 0 && lSLine.charAt(0) != '#') {
                        C loPluginDescriptor;
                        if (lSLine.startsWith("xml:")) {
                            try {
                                // Drops the four characters of "xml:", leaving the resource name
                                // that is passed to the resolver.
                                String lSFile = lSLine.substring(4);
                                loPluginDescriptor = XMLPluginDescriptorHandler
                                        .loadDescriptor(poPluginInterface, lSFile);
                                // The descriptor is registered before init is tried, so a failing
                                // init still leaves it registered.
                                register(poPluginInterface, loPluginDescriptor);

                                //Calls init on plugin descriptor class if it provides one
                                try{
                                    // init is looked up on the runtime class of the returned
                                    // object, and invoke(null) means it must be static; a
                                    // non-static init throws the NullPointerException caught
                                    // below.
                                    loPluginDescriptor.getClass().getMethod("init").invoke(null);
                                    // Every path out of this branch ends in continue; without it
                                    // the "xml:" line would fall through and be tried as a class
                                    // name.
                                    continue;
                                }catch(NoSuchMethodException e){
                                    //It's perfectly normal to not have an init method, going on.
                                    continue;
                                }catch(IllegalAccessException leIllegal){
                                    System.err.println(Resources.getString(PluginRegistry.class,"error_not_callable"));
                                    continue;
                                }catch(NullPointerException leNull){
                                    System.err.println(Resources.getString(PluginRegistry.class,"error_not_callable"));
                                    continue;
                                }catch(InvocationTargetException leTarget){
                                    System.err.println(Resources.getString(PluginRegistry.class,"error_exception")+" : "+leTarget.getTargetException());
                                    continue;
                                }
                            } catch (SAXException leSAX) {
                                // A parse failure means nothing was registered for this line; the
                                // stack trace is printed as well as the message.
                                System.err.println("Failed to load plugin " + lSLine + " : " + leSAX);
                                leSAX.printStackTrace();
                                continue;
                            } catch (IOException leIO) {
                                System.err.println("Failed to load plugin " + lSLine + " : " + leIO);
                                continue;
                            }
                        }
                        // The prefix is optional, so "class:a.B" and "a.B" name the same class.
                        if (lSLine.startsWith("class:")) {
                            lSLine = lSLine.substring(6);
                        }
                        try {
                            Class<? extends C> loPluginDescriptorClass = (Class<? extends C>) Class.forName(lSLine);
                            Constructor<? extends C> loConstr = loPluginDescriptorClass.getDeclaredConstructor();
                            // Allows descriptor classes whose no-argument constructor is not
                            // public.
                            loConstr.setAccessible(true);
                            loPluginDescriptor = loConstr.newInstance();
                            register(poPluginInterface, loPluginDescriptor);

                            //Tries to call the init method on the plugin descriptor
                            try{
                                // init must be static, since it is invoked with no instance.
                                // Access errors and exceptions thrown inside init reach the outer
                                // catches below, after the descriptor is already registered.
                                loPluginDescriptorClass.getMethod("init").invoke(null);
                            }catch(NoSuchMethodException e){
                                //Is perfectly acceptable
                            }catch(NullPointerException leNull){
                                System.err.println(Resources.getString(PluginRegistry.class,"error_not_callable"));
                            }
                        } catch (ClassNotFoundException leNotFound) {
                            System.err.println(Resources.getString(PluginRegistry.class, "error_not_found") + " " + leNotFound);
                        } catch (IllegalAccessException leIllegal) {
                            System.err.println(Resources.getString(PluginRegistry.class, "error_not_callable"));
                        } catch (NoSuchMethodException leNotFound) {
                            System.err.println(Resources.getString(PluginRegistry.class, "error_not_found") + " " + leNotFound);
                        } catch (InstantiationException leInst) {
                            System.err.println(Resources.getString(PluginRegistry.class, "error_not_callable") + " " + leInst);
                        } catch (InvocationTargetException leTarget) {
                            System.err.println(Resources.getString(PluginRegistry.class, "error_exception") + " : " + leTarget.getTargetException());
                        }
                    }
                }
            } catch (IOException leIO) {
                // An I/O error stops reading only this resource; the remaining URLs are still
                // scanned.
                System.err.println(Resources.getString(PluginRegistry.class, "error_io") + " : " + loNextURL);
            }
        }

    }
}
