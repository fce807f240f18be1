package com.brasanix.vcore.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * utilitaires de gestion de fichiers.
 */
public final class FileToolkit
{
	/**
	 * Le répertoire existe.
	 */
	public static final int DIR_EXISTS = 0;

	/**
	 * Le répertoire a pu être créé.
	 */
	public static final int DIR_CREATED = 1;

	/**
	 * Le répertoire ne peut être créé.
	 */
	public static final int DIR_ERROR = 2;


	/**
	 * Les méthodes utilitaires étant globales, cette classe ne peut
	 * être instanciée.
	 */
	private FileToolkit()
	{
		// NE RIEN FAIRE
	}


	/**
	 * Renvoie le chemin du nom de fichier passé en paramètre qui est
	 * relativement je premier par rapport au second.
	 * Par exemple, pour les fichiers suivant :<br>
	 * {@code E:\monprojet\rep2\fichier1.txt} et {@code E:\monprojet\export.txt}<br>
	 * la méthode renvoie {@code rep2\fichier1.txt} pour l'appel de méthode suivante :<br>
	 * {@code FileToolkit.getRelativeTo("E:/monprojet/rep2/fichier1.txt", "E:/monprojet/export.txt");}
	 * @param pSFileToConvert Fichier à convertir
	 * @param pSReferenceFile Fichier de référence par rapport auquel la conversion est effectuée
	 * @return Chemin relatif du fichier par rapport au nom de fichier de référence, ou {@code null}
	 * si le fichier ne peut être converti
	 */
	public static String getRelativeTo(String pSFileToConvert, String pSReferenceFile)
	{
		return getRelativeTo(new File(pSFileToConvert), new File(pSReferenceFile));
	}


	/**
	 * Renvoie le chemin du nom de fichier passé en paramètre qui est
	 * relativement je premier par rapport au second.
	 * Par exemple, pour les fichiers suivant :<br>
	 * {@code E:\monprojet\rep2\fichier1.txt} et {@code E:\monprojet\export.txt}<br>
	 * la méthode renvoie {@code rep2\fichier1.txt} pour l'appel de méthode suivante :<br>
	 * {@code FileToolkit.getRelativeTo("E:/monprojet/rep2/fichier1.txt", "E:/monprojet/export.txt");}
	 * @param poFileToConvert Fichier à convertir
	 * @param poReferenceFile Fichier de référence par rapport auquel la conversion est effectuée
	 * @return Chemin relatif du fichier par rapport au nom de fichier de référence, ou {@code null}
	 * si le fichier ne peut être converti
	 */
	public static String getRelativeTo(File poFileToConvert, File poReferenceFile)
	{
		// S'assurer que le fichier est bien un répertoire
		if (poReferenceFile.isFile())
			poReferenceFile = poReferenceFile.getAbsoluteFile().getParentFile();
		// A reference that is an existing file is replaced by its directory; a path that does not
		// exist is taken as a directory.
		final String lSPrefix = poReferenceFile.getAbsolutePath();
		final String lSFileToConvert = poFileToConvert.getAbsolutePath();
		if (lSFileToConvert.equals(lSPrefix) || lSFileToConvert.startsWith(lSPrefix + File.separator)) {
			if (lSFileToConvert.length() == lSPrefix.length())
				return ""; //$NON-NLS-1$
			// +1 skips the separator after the prefix. For example, E:\monprojet with
			// E:\monprojet\rep2\f.txt gives rep2\f.txt.
			return lSFileToConvert.substring(lSPrefix.length()+1);
		}
	
		// Le chemin est incorrect
		return null;
	}


	/**
	 * Renvoie l'extension d'un nom de fichier ou
	 * une chaîne de caractères vide.
	 * @param poFile Fichier à traiter
	 * @return Extension du fichier, une chaîne vide s'il n'y a pas d'extension
	 */
	public static String getExtension(File poFile)
	{
		return getExtension(poFile.getName());
	}


	/**
	 * Renvoie l'extension d'un nom de fichier ou
	 * une chaîne de caractères vide.
	 * @param pSFile Chaine contenant le nom du fichier
	 * @return Extension du fichier, une chaîne vide s'il n'y a pas d'extension
	 */
	public static String getExtension(String pSFile)
	{
		final int liPos = pSFile.lastIndexOf('.');
		// liPos > 0 keeps a leading dot as part of the name, and the upper bound rejects a
		// trailing dot. ".bashrc" and "a." give "", and "A.TXT" gives "txt".
		if (liPos > 0 && liPos < (pSFile.length()-1)) {
			return pSFile.substring(liPos+1).toLowerCase();
		}
		return ""; //$NON-NLS-1$
	}


	/**
	 * Renvoie le nom de fichier sans chemin d'accès.
	 * @param pSFile Chaine contenant un nom de fichier
	 * @return Nom du fichier
	 */
	public static String getName(String pSFile)
	{
		final int liPos = pSFile.lastIndexOf('/');
		final int liPos2 = pSFile.lastIndexOf(File.separatorChar);
		// Both '/' and the platform separator are accepted; whichever comes last wins.
		final int liPos3 = Math.max(liPos, liPos2);
		if (liPos3 == -1)
			return pSFile;
	
		return pSFile.substring(liPos3+1);
	}


	/**
	 * Renvoie le nom du fichier sans chemin d'accès, ni extension.
	 * @param poFile Fichier à traiter
	 * @return Titre du fichier
	 */
	public static String getTitle(File poFile)
	{
		return getTitle(poFile.getName());
	}


	/**
	 * Renvoie le nom du fichier sans chemin d'accès, ni extension.
	 * @param pSFile Chaine contenant un nom de fichier
	 * @return Nom du fichier
	 */
	public static String getTitle(String pSFile)
	{
		final int liPos = pSFile.lastIndexOf('/');
		final int liPos2 = pSFile.lastIndexOf(File.separatorChar);
		final int liPos3 = Math.max(liPos, liPos2);
		if (liPos3 == -1) {
			// The first dot is used, so "a.tar.gz" gives "a".
			final int liPosDot = pSFile.indexOf('.');
			if (liPosDot == -1)
				return pSFile;
			return pSFile.substring(0, liPosDot);
		}
	
		// The dot is searched only after the last separator, so dots in directory names are
		// ignored.
		final int liPosDot = pSFile.indexOf('.', liPos3+1);
		if (liPosDot == -1)
			return pSFile.substring(liPos3+1);
		return pSFile.substring(liPos3+1, liPosDot);
	}


	/**
	 * Renvoie le chemin d'accès du fichier, sans son nom.
	 * @param pSFile Chaine contenant un nom de fichier
	 * @return Chemin du fichier, ou {@code "."} s'il n'y en a pas
	 */
	public static String getPath(String pSFile)
	{
		final int liPos = pSFile.lastIndexOf('/');
		final int liPos2 = pSFile.lastIndexOf(File.separatorChar);
		final int liPos3 = Math.max(liPos, liPos2);
		if (liPos3 == -1)
			return "."; //$NON-NLS-1$
	
		// The trailing separator is excluded, so "/x" gives "" rather than "/".
		return pSFile.substring(0, liPos3);
	}


	/**
	 * Renvoie le nom absolu d'une ressource d'après son URL.
	 * Les séquences {@code %xx} de l'URL sont converties en caractères compatibles
	 * avec le système de fichiers.
	 * @param poURL Localisation de la ressource
	 * @return Nom absolu de la ressource, ou {@code null} si l'URL n'est pas de type {@code file}
	 */
	public static String toAbsoluteFileName(URL poURL)
	{
		if ("file".equals(poURL.getProtocol()) == true) { //$NON-NLS-1$
			// Each '%' and the two hex digits after it give one byte, and the bytes are read as
			// UTF-8; "a%20b" gives "a
			// b". A '%' without two hex digits after it makes parseInt or substring throw.
			final String lSFile = (new File(poURL.getPath())).getAbsolutePath();
			int liPos = lSFile.indexOf('%');
			if (liPos == -1)
				return lSFile;
	
			// Remplacer les caractères spéciaux au URLEncoding
			final ByteArrayOutputStream lSCorrected = new ByteArrayOutputStream();
			int liStart = 0;
			appendUtf8(lSCorrected, lSFile.substring(liStart, liPos));
			lSCorrected.write(Integer.parseInt(lSFile.substring(liPos+1, liPos+3), 16));
			liStart = liPos + 3;
			int liPos2;
			// liStart is the first character after the last escape copied; text between escapes is
			// copied unchanged.
			while ((liPos2 = lSFile.indexOf('%', liPos+1)) != -1) {
				appendUtf8(lSCorrected, lSFile.substring(liStart, liPos2));
				lSCorrected.write(Integer.parseInt(lSFile.substring(liPos2+1, liPos2+3), 16));
				liPos = liPos2;
				liStart = liPos + 3;
			}
	
			appendUtf8(lSCorrected, lSFile.substring(liStart));
			return new String(lSCorrected.toByteArray(), StandardCharsets.UTF_8);
		}
	
		return null;
	}


	/**
	 * Ajoute le texte encodé en UTF-8 au flux d'octets.
	 * @param poOut Flux d'octets
	 * @param pSText Texte à ajouter
	 */
	private static void appendUtf8(ByteArrayOutputStream poOut, String pSText)
	{
		final byte[] lBytes = pSText.getBytes(StandardCharsets.UTF_8);
		poOut.write(lBytes, 0, lBytes.length);
	}


	/**
	 * Crée un ensemble de répertoires d'après le nom de fichier passé en
	 * paramètre; ils sont nécessaires pour que ce nom de fichier soit valide
	 * (tous les segments du nom de fichier doivent correspondre à des
	 * répertoires).
	 * @param pSPath Chemin du fichier
	 * @return {@link #DIR_EXISTS}, {@link #DIR_CREATED} ou {@link #DIR_ERROR}
	 */
	public static int mkdirsForFile(String pSPath)
	{
		// Recherche du nom de fichier
		int liPos = pSPath.lastIndexOf((int) '/');
		// Both separators are accepted on every platform; a path with no separator gives
		// DIR_ERROR.
		liPos = Math.max(liPos, pSPath.lastIndexOf((int) '\\'));
		if (liPos == -1) {
			return DIR_ERROR;
		}
	
		// Le nom de fichier est-il valide
		final File loFile = new File(pSPath.substring(0, liPos));
		// Only the directories before the last separator are considered; the final segment is a
		// file name and is never created.
		if (loFile.exists() == true)
			return DIR_EXISTS;
		if (loFile.mkdirs() == false)
			return DIR_ERROR;
		return DIR_CREATED;
	}


	/**
	 * Renvoie le parent le plus proche correspondant à un répertoire existant.
	 * @param poFile Répertoire cible
	 * @return Parent du répertoire, ou {@code null} si aucun n'existe
	 */
	public static File getFirstValidParent(File poFile)
	{
		File loParent = poFile;
		while (loParent != null) {
			if (loParent.exists() == true)
				break;
			// For a relative path the walk ends at its first segment, so null is returned when
			// none of its segments exists.
			loParent = loParent.getParentFile();
		}
		return loParent;
	}


	/**
	 * Recherche les fichiers correspondant au pattern spécifié. Les méta
	 * caractères suivant sont supportés :
	 * <ul>
	 * <li>{@code *} correspond à un ensemble quelconque de caractères (y
	 * compris vide) jusqu'au prochain séparateur.</li>
	 * </ul>
	 * <u>Exemples :</u>
	 * <pre>
	 *    FileToolkit.searchFiles("E:\*.txt");
	 *    FileToolkit.searchFiles("D:\repertoire\*.xml");
	 * </pre>
	 * @param pSPattern Pattern de recherche
	 * @return Liste des fichiers correspondants
	 */
	public static File[] searchFiles(String pSPattern)
	{
		final String lSFile = pSPattern.replace('\\', '/');
		// Without '*' the pattern is an exact path: one file if it exists, otherwise an empty
		// array.
		final int liIndexStar = pSPattern.indexOf('*');
		if (liIndexStar == -1) {
			final File loFile = new File(pSPattern);
			if (loFile.exists() == true)
				return new File[] {loFile};
			return new File[0];
		}
	
		final int liIndexNextToken = pSPattern.indexOf('/', liIndexStar);
		final String lSParent = getPath(pSPattern.substring(0, liIndexStar));
		final File loParent = new File(lSParent);
		if (loParent.exists() == false || loParent.isDirectory() == false) {
			return new File[0];
		}
	
		// A star is matched only in the last segment; listFiles gives null if the directory cannot
		// be read.
		if (liIndexNextToken == -1) {
			return loParent.listFiles(new StarFilter(lSFile.substring(lSFile.lastIndexOf('/', liIndexStar)+1)));
		}
	
		return null;
	}


	/**
	 * Filtre sur les fichiers en fonction des pattern spécifiées par {@link FileToolkit#searchFiles(String)}.
	 */
	private static class StarFilter implements FilenameFilter
	{
		/** Expression régulière. */
		private final Pattern coRegExp;

		/**
		 * Crée le filtre d'après le pattern.
		 * @param pSPattern Pattern des fichiers recherchés
		 */
		StarFilter(String pSPattern)
		{
			// Convertir le pattern en expression régulière
			final StringBuffer lSPattern = new StringBuffer();
			// Regex metacharacters are escaped so they match literally, and '*' becomes ".*";
			// "*.txt" becomes ".*\.txt".
			final String lSMetaChars = "^.[]$()+?|{}\\!<>=:"; //$NON-NLS-1$
			char lcChar;
			for (int i = 0; i < pSPattern.length(); i++) {
				lcChar = pSPattern.charAt(i);
				if (lSMetaChars.indexOf(lcChar) != -1)
					lSPattern.append('\\');
				else if (lcChar == '*')
					lSPattern.append('.');
				lSPattern.append(lcChar);
			}
			coRegExp = Pattern.compile(lSPattern.toString());
		}

		/**
		 * Teste un fichier pour voir s'il correspond au pattern.
		 * @param poDir Répertoire qui a initialisé la méthode
		 * @param pSName Nom du fichier à tester
		 * @return Vrai si le fichier correspond au pattern
		 */
		public boolean accept(File poDir, String pSName)
		{
			// matches() must cover the whole name, so "*.txt" rejects "a.txt.bak".
			return coRegExp.matcher(pSName).matches();
		}
	}
}
