package com.brasanix.vcore.io;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Cette classe se charge de résoudre les ressources pouvant être utilisées
 * par l'application. Plusieurs préfixes sont supportés :
 * <ul>
 * <li>{@code classpath: nom_de_ressource} pour désigner une ressource dans le {@code classpath}
 * de la machine virtuelle Java.</li>
 * <li>{@code config: nom_de_configuration} pour désigner une propriété de configuration de type {@code String}.
 * Le nom de la ressource est alors la valeur de cette propriété.</li>
 * <li>{@code zip: chemin_du_zip!/nom_de_ressource} pour désigner une ressource dans une archive ZIP.
 * Le format du chemin de l'archive est le même que pour une URL.</li>
 * <li>Toute autre préfixe est résolu vers une URL.</li>
 * </ul>
 */
public class ApplicationResourceResolver extends ResourceResolver
{
	/**
	 * Ouvre un flux en lecture sur la ressource dont l'adresse est
	 * spécifiée par {@code psResource}. Plusieurs préfixes sont supportés :
	 * <ul>
	 * <li>{@code classpath:ressource} pour désigner une ressource dans le {@code classpath}
	 * de la machine virtuelle Java.</li>
	 * <li>{@code config:propriété} pour désigner une propriété de configuration de type {@code String}.
	 * Le nom de la ressource est alors la valeur de cette propriété.</li>
	 * <li>{@code zip:zip!interne} pour désigner une ressource dans une archive ZIP.
	 * Le format du chemin de l'archive est le même que pour une URL.</li>
	 * <li>Toute autre préfixe est résolu vers une URL.</li>
	 * </ul>
	 * @param psResource Chemin de la ressource
	 * @return Flux de lecture ou null si la ressource est introuvable
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 */
	public InputStream openResourceStream(String psResource) throws IOException
	{
		// Est-ce un library résource ?
		if (psResource.startsWith("classpath:") == true) { //$NON-NLS-1$
			String lSResource;
			// Index 10 is just past "classpath:". One leading slash is dropped because class
			// loader names have none: "classpath:/a/b.xml" and "classpath:a/b.xml" both give
			// "a/b.xml".
			if (psResource.charAt(10) == '/')
				lSResource = psResource.substring(11);
			else
				lSResource = psResource.substring(10);
			
			// The class's own loader is tried first, then the system loader; getClassLoader()
			// returns null for a class loaded by the bootstrap loader.
			final ClassLoader loClassLoader = getClass().getClassLoader();
			InputStream loStream = null;
			if (loClassLoader != null) {
				loStream = loClassLoader.getResourceAsStream(lSResource);
				if (loStream == null)
					loStream = ClassLoader.getSystemResourceAsStream(lSResource);
			}
			else
				loStream = ClassLoader.getSystemResourceAsStream(lSResource);
			// null when neither loader finds the resource, as the method contract states.
			return loStream;
		}

		// Propriété de configuration référençant une ressource
		if (psResource.startsWith("config:") == true) //$NON-NLS-1$
			return this.openResourceStream(Configuration.getString(psResource.substring(7)));
		
		// Ressource dans un ZIP ?
		if (psResource.startsWith("zip:") == true) { //$NON-NLS-1$
			// The first '!' separates the archive location from the entry name. For example,
			// "zip:file:/tmp/a.zip!/x/y.txt" gives archive "file:/tmp/a.zip" and entry "x/y.txt".
			final int liInternalPos = psResource.indexOf((int) '!');
			String lSInternalName = psResource.substring(liInternalPos+1);
			if (lSInternalName.startsWith("/") == true) //$NON-NLS-1$
				lSInternalName = lSInternalName.substring(1);
			
			// The archive location is resolved recursively, so it may use any supported prefix,
			// including classpath: or config:.
			final InputStream loStream = this.openResourceStream(psResource.substring(4, liInternalPos));
			if (loStream == null)
				return null;
			ZipEntry loEntry;
			final ZipInputStream loZipStream = new ZipInputStream(loStream);
			// Entries are scanned in order. On a match the stream is returned positioned on that
			// entry, so reading gives only its data, and closing it also closes the archive
			// source.
			while (true) {
				loEntry = loZipStream.getNextEntry();
				if (loEntry == null)
					break;
				
				// Directory entries are skipped, so a name ending in '/' never matches.
				if (loEntry.isDirectory() == true)
					continue;
				if (loEntry.getName().equals(lSInternalName) == true)
					return loZipStream;
			}
			
			// Fermer le flux des ne laisser ouverte la ressource zip
			loZipStream.close();
			return null;
		}

		// Est-ce un URL ?
		try {
			// Any string accepted by new URL is opened directly. A path such as C:\x is rejected
			// as a URL because of its unknown protocol, so it reaches the file fallback.
			return new URL(psResource).openStream();
		}
		catch (MalformedURLException peURL) {
			// Tester si le fichier existe réellement
			final File loFile = new File(psResource);
			// An existing file takes precedence over a class path resource with the same name.
			if (loFile.exists() == true)
				return new FileInputStream(loFile); 
			
			// Essayer une ressource dans le ClassPath
			final ClassLoader loClassloader = this.getClass().getClassLoader();
			InputStream loStream;
			if (loClassloader != null) {
				loStream = loClassloader.getResourceAsStream(psResource);
				if (loStream == null)
					loStream = ClassLoader.getSystemResourceAsStream(psResource);
			}
			else
				loStream = ClassLoader.getSystemResourceAsStream(psResource);
			return loStream;
		}
	}


	/**
	 * Résout le fichier correspondant à la ressource dont le nom est passé
	 * en paramètre. Plusieurs préfixes sont supportés :
	 * <ul>
	 * <li>{@code classpath:nom} pour désigner une ressource dans le {@code classpath}
	 * de la machine virtuelle Java.</li>
	 * <li>{@code config:nom} pour désigner une propriété de configuration de type {@code String}.
	 * Le nom de la ressource est alors la valeur de cette propriété.</li>
	 * <li>{@code zip:zip!nom} pour désigner une ressource dans une archive ZIP.
	 * Le format du chemin de l'archive est le même que pour une URL.</li>
	 * <li>Toute autre préfixe est résolu vers une URL.</li>
	 * </ul>
	 * @param psResource Chemin du fichier
	 * @return Fichier associé
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 */
	public File resolveResourceFile(String psResource) throws IOException
	{
		// Est-ce un library résource ?
		if (psResource.startsWith("classpath:") == true) { //$NON-NLS-1$
			String lSResource;
			if (psResource.charAt(10) == '/')
				lSResource = psResource.substring(11);
			else
				lSResource = psResource.substring(10);
			
			final ClassLoader loClassLoader = this.getClass().getClassLoader();
			URL loURL;
			if (loClassLoader != null) {
				loURL = loClassLoader.getResource(lSResource);
				if (loURL == null)
					loURL = ClassLoader.getSystemResource(lSResource);
			}
			else
				loURL = ClassLoader.getSystemResource(lSResource);
			// URL paths are percent-encoded, so %20 and similar sequences are decoded before the
			// File is built.
			if (loURL == null)
				return null;
			// Utilisation de URLDecoder pour résoudre les problèmes d'espace
			return new File(URLDecoder.decode(loURL.getPath(), "UTF-8")); //$NON-NLS-1$
		}

		// Propriété de configuration référençant une ressource
		if (psResource.startsWith("config:") == true) //$NON-NLS-1$
			return this.resolveResourceFile(Configuration.getString(psResource.substring(7)));
		
		// Ressource dans un ZIP ?
		if (psResource.startsWith("zip:") == true) //$NON-NLS-1$
			return null;
		
		// Est-ce un URL ?
		if (psResource.startsWith("file:") == true) {
			// Faciliter les manipulations d'URL. "file:/a%20b" (File.toURI) and "file:///a%20b"
			// both give the file "/a b"; a '+' stays a '+' in a URL path.
			try {
				final File loFile = new File(URLDecoder.decode(new URL(psResource).getPath().replace("+", "%2B"), "UTF-8")); //$NON-NLS-1$
				if (loFile.exists() == true)
					return loFile;
			}
			catch (MalformedURLException e) {
				// Ce n'est pas un problème
			}
		}
		// Test si le fichier existe réellement
		final File loFile = new File(psResource);
		if (loFile.exists() == true)
			return loFile; 
		
		// Essayer une ressource dans le ClassPath
		final ClassLoader loClassLoader = this.getClass().getClassLoader();
		URL loURL;
		if (loClassLoader != null) {
			loURL = loClassLoader.getResource(psResource);
			if (loURL == null)
				loURL = ClassLoader.getSystemResource(psResource);
		}
		else
			loURL = ClassLoader.getSystemResource(psResource);
		if (loURL == null)
			return null;
		// Utilisation de URLDecoder pour résoudre les problèmes d'espace
		return new File(URLDecoder.decode(loURL.getPath(), "UTF-8")); //$NON-NLS-1$
	}


	/**
	 * Résout l'URL correspondant à la ressource dont le nom est passé
	 * en paramètre. Plusieurs préfixes sont supportés :
	 * <ul>
	 * <li>{@code classpath:nom} pour désigner une ressource dans le {@code classpath}
	 * de la machine virtuelle Java.</li>
	 * <li>{@code config:nom} pour désigner une propriété de configuration de type {@code String}.
	 * Le nom de la ressource est alors la valeur de cette propriété.</li>
	 * <li>{@code zip:zip!nom} pour désigner une ressource dans une archive ZIP.
	 * Le format du chemin de l'archive est le même que pour une URL.</li>
	 * <li>Toute autre préfixe est résolu vers une URL.</li>
	 * </ul>
	 * @param psResource Chemin du fichier
	 * @return URL associée
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 */
	public URL resolveResourceURL(String psResource) throws IOException
	{
		// Est-ce un library résource ?
		if (psResource.startsWith("classpath:") == true) { //$NON-NLS-1$
			String lSResource;
			if (psResource.charAt(10) == '/')
				lSResource = psResource.substring(11);
			else
				lSResource = psResource.substring(10);
			
			final ClassLoader loClassLoader = this.getClass().getClassLoader();
			URL loURL;
			if (loClassLoader != null) {
				loURL = loClassLoader.getResource(lSResource);
				if (loURL == null)
					loURL = ClassLoader.getSystemResource(lSResource);
			}
			else
				loURL = ClassLoader.getSystemResource(lSResource);
			return loURL;
		}

		// Propriété de configuration référençant une ressource
		if (psResource.startsWith("config:") == true) //$NON-NLS-1$
			return this.resolveResourceURL(Configuration.getString(psResource.substring(7)));
		
		// Ressource dans un ZIP ?
		if (psResource.startsWith("zip:") == true) { //$NON-NLS-1$
			final int liInternalPos = psResource.indexOf((int) '!');
			String lSInternalName = psResource.substring(liInternalPos+1);
			if (lSInternalName.startsWith("/") == true) //$NON-NLS-1$
				lSInternalName = lSInternalName.substring(1);
			
			final InputStream loStream = this.openResourceStream(psResource.substring(4, liInternalPos));
			if (loStream == null)
				return null;
			ZipEntry loEntry;
			final ZipInputStream loZipStream = new ZipInputStream(loStream);
			while (true) {
				loEntry = loZipStream.getNextEntry();
				if (loEntry == null)
					break;
				
				if (loEntry.isDirectory() == true)
					continue;
				// The archive is opened only to confirm that the entry exists; the stream is
				// closed before returning.
				if (loEntry.getName().equals(lSInternalName) == true) {
					// Fermer le flux des ne laisser ouverte la ressource zip
					loZipStream.close();
					return new URL(psResource);
				}
			}
			// Fermer le flux des ne laisser ouverte la ressource zip
			loZipStream.close();
			return null;
		}

		// Est-ce un URL ?
		try {
			final URL loURL = new URL(psResource);
			// For file URLs a missing file gives null. Other protocols are returned without
			// checking that the resource exists.
			if ("file".equals(loURL.getProtocol()) == true) { //$NON-NLS-1$
				// Tester si le fichier existe réellement
				final File loFile = new File(URLDecoder.decode(loURL.getPath(), "UTF-8")); //$NON-NLS-1$
				if (loFile.exists() == false)
					return null; 
			}
			return loURL;
		}
		catch (MalformedURLException peURL) {
			// Tester si le fichier existe réellement
			final File loFile = new File(psResource);
			// An existing file wins over a class path resource, as in openResourceStream.
			if (loFile.exists() == true)
				return loFile.toURL(); 
			
			// Essayer une ressource dans le ClassPath
			final ClassLoader loClassLoader = this.getClass().getClassLoader();
			URL loURL;
			if (loClassLoader != null) {
				loURL = loClassLoader.getResource(psResource);
				if (loURL == null)
					loURL = ClassLoader.getSystemResource(psResource);
			}
			else
				loURL = ClassLoader.getSystemResource(psResource);
			return loURL;
		}
	}


	/**
	 * Indique si la ressource résolue correspond à une ressource locale ou non.
	 * Plusieurs préfixes sont supportés :
	 * <ul>
	 * <li>{@code classpath:nom} pour désigner une ressource dans le {@code classpath}
	 * de la machine virtuelle Java.</li>
	 * <li>{@code config:nom} pour désigner une propriété de configuration de type {@code String}.
	 * Le nom de la ressource est alors la valeur de cette propriété.</li>
	 * <li>{@code zip:zip!nom} pour désigner une ressource dans une archive ZIP.
	 * Le format du chemin de l'archive est le même que pour une URL.</li>
	 * <li>Tout autre préfixe est résolu vers une URL.</li>
	 * </ul>
	 * @param psResource Chemin du fichier
	 * @return Vrai si la ressource est locale
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 */
	public boolean isLocalResource(String psResource) throws IOException
	{
		// Est-ce une library ressource ?
		if (psResource.startsWith("classpath:") == true) //$NON-NLS-1$
			return true;

		// Propriété de configuration référençant une ressource
		if (psResource.startsWith("config:") == true) //$NON-NLS-1$
			return this.isLocalResource(Configuration.getString(psResource.substring(7)));
		
		// Ressource dans un ZIP ?
		if (psResource.startsWith("zip:") == true) //$NON-NLS-1$
			return this.isLocalResource(psResource.substring(4, psResource.indexOf((int) '!')));

		// Est-ce un URL ?
		try {
			// Only the file protocol counts as local; http, jar and other URLs give false. Strings
			// that are not URLs count as local without any existence check.
			final URL loURL = new URL(psResource);
			if ("file".equals(loURL.getProtocol()) == false) { //$NON-NLS-1$
				return false;
			}
			return true;
		}
		catch (MalformedURLException peURL) {
			// Pas une URL : chemin de fichier ou ressource du ClassPath
			return true;
		}
	}
}
