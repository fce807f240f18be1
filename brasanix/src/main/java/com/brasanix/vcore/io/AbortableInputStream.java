package com.brasanix.vcore.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cette classe permet d'interrompre à tout moment un flux d'entrée.
 * Elle est utilisée pour lire les journaux, donc il ne faut surtout
 * pas ajouter de traçage car ceux-ci seraient propagés dans le
 * fichier que nous nous tentons de lire !
 */
public class AbortableInputStream extends InputStream
{
	/** Flux d'entrée souce. */
	protected final InputStream coInput;

	/** Vrai si le lecture a été interrompue. */
	protected boolean cbInterrupted;


	/**
	 * Construit un flux à partir d'une source quelconque.
	 * @param poInput Flux d'entrée
	 */
	public AbortableInputStream(InputStream poInput)
	{
		// The source is kept for the whole life of the wrapper; abort() closes it.
		coInput = poInput;
	}


	/**
	 * Interrompt la lecture du flux.
	 */
	public void abort()
	{
		// The flag is set before closing, so every later call through this wrapper fails with
		// IOInterruptedException instead of reaching the closed source.
		cbInterrupted = true;
		try {
			// Close errors are ignored so abort() never throws; the class comment forbids logging
			// here.
			coInput.close();
		}
		catch (IOException e) {
			// Ne rien faire
		}
	}


	/**
	 * Lit et renvoie l'octet suivant du flux.
	 * @return Octet lu ou -1 si fin du fichier
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public int read() throws IOException
	{
		// Every data method tests the flag first, so no call reaches the source once abort() has
		// run.
		if (cbInterrupted) throw new IOInterruptedException();
		return coInput.read();
	}


	/**
	 * Lit des données et les stocke dans un tableau.
	 * @param b Tableau où stocker les données lues
	 * @return Taille des données lues ou -1 si fin de flux
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public int read(byte[] b) throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		return coInput.read(b);
	}


	/**
	 * Lit des données et les stocke dans un tableau.
	 * La méthode doit être typiquement rappelée jusqu'à ce qu'il n'y ait plus d'espace disponible (sauf fin de flux).
	 * @param b Tableau où stocker les données lues
	 * @param off Position où commencer le stockage
	 * @param len Nombre d'octets maximum à lire
	 * @return Taille des données lues ou -1 si fin de flux
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		return coInput.read(b, off, len);
	}


	/**
	 * Renvoie le nombre d'octets disponibles dans la mémoire tampon du
	 * flux et qui peuvent être lus sans blocage de l'exécution.
	 * @return Nombre d'octets lus
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public int available() throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		return coInput.available();
	}


	/**
	 * Ferme le flux et libère toutes les ressources attachées.
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public void close() throws IOException
	{
		// After abort() the source is already closed, so this throws IOInterruptedException rather
		// than closing it a second time.
		if (cbInterrupted) throw new IOInterruptedException();
		coInput.close();
	}


	/**
	 * Marque la position courante dans le flux.
	 * Les propriétés suivantes ne sont pas vérifiées car elles doivent être traitées par le flux source :
	 * <ul>
	 * <li>{@code readlimit} : le nombre d'octets pouvant être lus avant</li>
	 * <li>que la marque soit invalidée</li>
	 * </ul>
	 * @param readlimit Limite à ne pas dépasser
	 */
	public synchronized void mark(int readlimit)
	{
		// mark() cannot throw IOException, so after abort() it does nothing instead of failing.
		if (!cbInterrupted)
			coInput.mark(readlimit);
	}


	/**
	 * Teste si ce flux supporte les méthodes {@link InputStream#mark(int)}
	 * et {@link InputStream#reset()}
	 * @return Vrai si les méthodes sont supportées
	 */
	public boolean markSupported()
	{
		// Not guarded by the flag: it only reports what the source supports.
		return coInput.markSupported();
	}


	/**
	 * Repositionne ce flux dans la dernière position marquée.
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public synchronized void reset() throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		coInput.reset();
	}


	/**
	 * Ignore des octets du flux.
	 * @param n Nombre d'octets à ignorer
	 * @return Nombre réel d'octets ignorés
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public long skip(long n) throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		return coInput.skip(n);
	}
}
