package com.brasanix.vcore.io;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cette classe permet de surveiller un ensemble de ressources décrites sous
 * la forme de fichiers ou d'URLs; toute modification d'une ressource entraîne
 * le lancement du rechargement de la ressource.
 */
public class AutoReloadResourceManager extends Thread
{
	/**
	 * Type interne commun à tous les décrivant une ressource
	 * et les opérations à effectuer lors d'une modification de celle-ci.
	 */
	private static abstract class ResourceEntry
	{
		/** Objet ressource. */
		protected final Object coResource;

		/** Opérations de rechargement à effectuer. */
		protected final AutoReloadOperation coOperation;

		/** Date de dernière modification (en ms depuis le 1 janvier 1970 à minuit). */
		protected long clLastModified;


		/**
		 * Crée un décrivant une ressource.
		 * @param poResource Ressource à surveiller
		 * @param poOperation Opérations à exécuter en cas de modification de la ressource
		 */
		public ResourceEntry(Object poResource, AutoReloadOperation poOperation)
		{
			// -1 means "never checked". The first check only records the date, so nothing is
			// reloaded for the state present at registration.
			clLastModified = -1;
			coResource = poResource;
			coOperation = poOperation;
		}


		/**
		 * Teste la ressource et exécute les opérations de rechargement
		 * associées si une modification est détectée.
		 */
		public abstract void checkModifications();
	}


	/**
	 * Décrit une ressource de type fichier système.
	 */
	private static class FileResourceEntry extends ResourceEntry
	{
		/**
		 * Crée un décrivant une ressource de type fichier.
		 * @param poResource Fichier ressource à surveiller
		 * @param poOperation Opérations à exécuter en cas de modification de la ressource
		 */
		public FileResourceEntry(File poResource, AutoReloadOperation poOperation)
		{
			super(poResource, poOperation);
		}


		/**
		 * Teste la ressource et exécute les opérations de rechargement
		 * associées si une modification est détectée.
		 */
		public void checkModifications()
		{
			// Accès direct, plus performant
			final File loFile = (File) coResource;
			// File.lastModified() returns 0 for a missing file, so deleting a file never triggers
			// a reload. It does once the file reappears with a newer date.
			if (clLastModified == -1)
				clLastModified = loFile.lastModified();
			else if (loFile.lastModified() > clLastModified) {
				// The date is stored only after a successful reload, so a failed reload is retried
				// at every pass while the file stays newer.
				if (coOperation.reloadResource(coResource) == true)
					clLastModified = loFile.lastModified();
			}
		}
	}


	/**
	 * Décrit une ressource de type URL.
	 */
	private static class URLResourceEntry extends ResourceEntry
	{
		/**
		 * Crée un décrivant une ressource de type URL.
		 * @param poResource URL ressource à surveiller
		 * @param poOperation Opérations à exécuter en cas de modification de la ressource
		 */
		public URLResourceEntry(URL poResource, AutoReloadOperation poOperation)
		{
			super(poResource, poOperation);
		}


		/**
		 * Teste la ressource et exécute les opérations de rechargement
		 * associées si une modification est détectée.
		 */
		public void checkModifications()
		{
			try {
				// A new connection is opened at every pass. getLastModified() returns 0 when the
				// server sends no date, so such a resource is never reloaded.
				final URLConnection loConnect = ((URL) coResource).openConnection();
				if (clLastModified == -1)
					clLastModified = loConnect.getLastModified();
				else if (loConnect.getLastModified() > clLastModified) {
					if (coOperation.reloadResource(coResource) == true)
						clLastModified = loConnect.getLastModified();
				}
				// HTTP connections are released after each check; for other connection types the
				// stream opened by the check is closed.
				if (loConnect instanceof HttpURLConnection)
					((HttpURLConnection) loConnect).disconnect();
				else {
					try {
						loConnect.getInputStream().close();
					}
					catch (IOException leIgnored) {
						// Ressource absente : aucun flux à fermer
					}
				}
			}
			catch (IOException leIO) {
				// On an access error the entry keeps its last date, so the check is simply
				// repeated at the next pass.
				Logger.getLogger("vcore").log(Level.WARNING, "Resource access", leIO); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}


	///////////////////////////////////////////////////////////////////////////


	/** Délai d'attente entre deux surveillances du disque. */
	private final int ciDelay;

	/** Liste des élement à surveiller (type {@link ResourceEntry}). */
	private final List<ResourceEntry> coEntries;


	/**
	 * Crée un modificateur automatique de ressources.
	 * @param piDelay Délai entre deux surveillances, en millisecondes
	 */
	public AutoReloadResourceManager(int piDelay)
	{
		super("ResourcesMonitor"); //$NON-NLS-1$
		// Daemon, so monitoring never keeps the JVM alive; the constructors do not start the
		// thread.
		this.setDaemon(true);
		ciDelay = piDelay;
		// Synchronized because resources may be added from other threads while run() iterates.
		coEntries = Collections.synchronizedList(new ArrayList<ResourceEntry>());
	}


	/**
	 * Crée un modificateur automatique des ressources pour une clé de configuration.
	 * @param pSRegistryPath Chemin dans le registre
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public AutoReloadResourceManager(String pSRegistryPath, AutoReloadOperation poOperation)
	{
		// 10000 ms is passed as the fallback for the "<path>/delay" key.
		this(Configuration.getInt(pSRegistryPath + "/delay", 10000)); //$NON-NLS-1$
		addResources(pSRegistryPath, poOperation);
	}


	/**
	 * Ajoute les ressources listées par un chemin de configuration.
	 * Une ressource peut être soit une URL, soit un chemin de fichier.
	 * Ces ressources vont être surveillées par cette instance.
	 * @param pSRegistryPath Chemin dans le registre
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public void addResources(String pSRegistryPath, AutoReloadOperation poOperation)
	{
		Object loValue = Configuration.get(pSRegistryPath);
		if (loValue == null)
			return;
		// The value is either a list of strings or a single string; any other type fails the
		// String cast below.
		if (loValue instanceof List<?>) {
			final List<String> loList = (List<String>) loValue;
			String lSResource;
			// The list is walked from the end, so entries are added in reverse order.
			for (int i = loList.size(); i-- > 0; ) {
				lSResource = loList.get(i);
				try {
					// Strings that parse as URLs are watched as URLs, all others as files;
					// C:\conf.xml is rejected as a URL and becomes a File.
					final URL loURL = new URL(lSResource);
					addResource(loURL, poOperation);
				}
				catch (MalformedURLException leInvalid) {
					addResource(new File(lSResource), poOperation);
				}
			}
		}
		else {
			final String lSResource = (String) loValue;
			try {
				final URL loURL = new URL(lSResource);
				addResource(loURL, poOperation);
			}
			catch (MalformedURLException leInvalid) {
				addResource(new File(lSResource), poOperation);
			}
		}
	}


	/**
	 * Ajoute les fichiers passés en paramètre à cette instance.
	 * @param paoFile Liste des fichiers à surveiller
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public void addResources(File[] paoFile, AutoReloadOperation poOperation)
	{
		for (int i = paoFile.length; i-- > 0; )
			coEntries.add(new FileResourceEntry(paoFile[i], poOperation));
	}


	/**
	 * Ajoute les URL passées en paramètre à cette instance.
	 * @param paoURL Liste des URL à surveiller
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public void addResources(URL[] paoURL, AutoReloadOperation poOperation)
	{
		for (int i = paoURL.length; i-- > 0; )
			coEntries.add(new URLResourceEntry(paoURL[i], poOperation));
	}


	/**
	 * Ajoute le fichier passé en paramètre à cette instance.
	 * @param poFile Fichier à surveiller
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public void addResource(File poFile, AutoReloadOperation poOperation)
	{
		coEntries.add(new FileResourceEntry(poFile, poOperation));
	}


	/**
	 * Ajoute l'URL passée en paramètre à cette instance.
	 * @param poURL URL à surveiller
	 * @param poOperation Opération a appliquer si une modification est détectée sur une des ressources gérées
	 */
	public void addResource(URL poURL, AutoReloadOperation poOperation)
	{
		coEntries.add(new URLResourceEntry(poURL, poOperation));
	}


	/**
	 * Boucle principale d'exécution de la tâche.
	 * Cette méthode est automatiquement exécuté dans un thread indépendant.
	 */
	public final void run()
	{
		while (true) {
			try {
				// Entries are never removed, so indices stay valid. The size is read once per
				// pass, so entries added during a pass are checked on the next one.
				for (int i = coEntries.size(); i-- > 0; ) {
					try {
						coEntries.get(i).checkModifications();
					}
					catch (RuntimeException e) {
						// NE RIEN FAIRE - passer à l'entrée suivante
					}
				}
				// An exception from an entry skips only that entry, so every pass ends with the
				// sleep. InterruptedException is swallowed.
				sleep(ciDelay);
			}
			catch (Exception e) {
				// NE RIEN FAIRE - ne pas tuer le thread
			}
		}
	}
}
