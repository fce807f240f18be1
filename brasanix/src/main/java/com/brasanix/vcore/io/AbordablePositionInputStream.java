package com.brasanix.vcore.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Cette classe permet d'interrompre à tout moment un flux d'entrée et
 * maintient un compteur prenant en compte l'ensemble des octets lus
 * depuis la source de données.
 */
public class AbordablePositionInputStream extends AbortableInputStream
{
	/** Position courante (en octets) dans le flux. */
	private long clPosition;


	/**
	 * Construit un flux à partir d'une source quelconque.
	 * La position courante est initialisée à 0.
	 * @param poInput Flux d'entrée
	 */
	public AbordablePositionInputStream(InputStream poInput)
	{
		super(poInput);
		// Counts only bytes read through this wrapper; bytes the source delivered before wrapping
		// are not included.
		clPosition = 0;
	}


	/**
	 * Donne la position courante dans le flux en octets.
	 * La première position est toujours 0.
	 * @return Position dans le flux
	 */
	public long getPosition()
	{
		return clPosition;
	}


	/**
	 * Remet le position du flux à 0.
	 */
	public void resetPosition()
	{
		// Only the counter is cleared; the source does not move, so later positions are relative
		// to this call.
		clPosition = 0;
	}


	/**
	 * Lit et renvoie l'octet suivant du flux.
	 * @return Octet lu ou -1 si fin du fichier
	 * @throws IOException Si une erreur d'entrée/sortie survient
	 * @throws IOInterruptedException Si l'exécution a été interrompue par {@link #abort()}
	 */
	public int read() throws IOException
	{
		if (cbInterrupted) throw new IOInterruptedException();
		clPosition++;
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
		final int liRead = coInput.read(b);
		// -1 means end of stream and must not be added; a zero-byte read leaves the position
		// unchanged.
		if (liRead != -1) clPosition += liRead;
		return liRead;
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
		final int liRead = coInput.read(b, off, len);
		if (liRead != -1) clPosition += liRead;
		return liRead;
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
		final long llRead = coInput.skip(n);
		// skip may return fewer than n bytes, or 0; only the bytes actually skipped are counted.
		if (llRead > 0) clPosition += llRead;
		return llRead;
	}
}
