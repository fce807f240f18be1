package com.brasanix.vcore.util.version;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.xml.RawXMLSerializable;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.io.IOException;
import java.io.Writer;
import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** Numéro de version logiciel. Les différents chiffres sont séparés par des point, les digits doivent être compris
 * entre 0 et 9, et le numéro de version possède un numéro de 'build' optionnel.
 */
public class Version implements RawXMLSerializable {

    int[]           caiVersionNumbers;
    int             ciBuildNumber;

    /** Spécifie les différentes possibilités du résultat de la comparaison des versions.
     */
    public enum ECompare {
        /** Les deux versions sont les même, même numéro de version et même numéro de build. */
        SAME_VERSION,

        /** Les deux versions sont dans la même famille (même numéro de version) mais la première possède un numéro de
         * build plus récent que la seconde.
         */
        SAME_VERSION_BUILD_MORE_RECENT,

        /** Les deux versions sont dans la même famille (même numéro de version) mais la première possède un numéro de
         * build plus ancien que la seconde.
         */
        SAME_VERSION_BUILD_OLDER,

        /** La première version est plus récente que la seconde. */
        VERSION_MORE_RECENT,

        /** La première version est plus ancienne que la seconde. */
        VERSION_OLDER,
    }

    /** Parse une chaine de caractères pour récupérer un numéro de version. Le numéro de version est une série de chiffres
    * entre 0 et 9 séparés par des points. À la fin du numéro un build optionel peut être spécifié avec le séparateur #.
    * Exemples : 00.9<br>
    *            1.3.4<br>
    *            1.3.4#34
     * @param  pSVersion (String) chaine représentant le numéro de version.
     * @return version  (Version) version parsée.
     * @throws ParseException
    */
    public static Version parse(final String pSVersion) throws ParseException {
        // liIndex counts stored segments. liDigit holds the segment being read and is only stored
        // on '.', '#' or after the loop. For example, "1.3.4#34" gives [1,3,4] with build 34, and
        // "00.9" gives [0,9] with build -1.
        int       liIndex = 0;
        int       liDigit = 0;
        boolean   lbLastIsBuildNumber = false;
        // The buffer starts with room for 10 segments and grows by half whenever it is full (10,
        // 15, 22, ...).
        int[]     laiDigits = new int[10];
        final char[] lacVersion = pSVersion.toCharArray();
        for (int i = 0; i < lacVersion.length; i++)
            {
            switch (lacVersion[i])
                {
                // A '.' after '#' is rejected, so the build number must be the last part of the
                // string.
                case '.' :  if (lbLastIsBuildNumber)
                                throw new ParseException(Resources.getString(Version.class, "digit_required"), i); 
                            if (liIndex >= laiDigits.length)
                                {
                                final int[] laiTemp = new int[(int) (laiDigits.length * 1.5)];
                                System.arraycopy(laiDigits, 0, laiTemp, 0, laiDigits.length);
                                laiDigits = laiTemp;
                                }
                            // Empty segments are stored as 0, so "1..2" parses as [1,0,2].
                            laiDigits[liIndex++] = liDigit;
                            liDigit = 0;
                            break;
                case '#' :  if (liIndex >= laiDigits.length)
                                {
                                final int[] laiTemp = new int[(int) (laiDigits.length * 1.5)];
                                System.arraycopy(laiDigits, 0, laiTemp, 0, laiDigits.length);
                                laiDigits = laiTemp;
                                }
                            // The segment before '#' is stored like any other. The digits that
                            // follow become the build number, not a segment.
                            laiDigits[liIndex++] = liDigit;
                            liDigit = 0;
                            lbLastIsBuildNumber = true;
                            break;
                default :
                    if (lacVersion[i] >= '0' && lacVersion[i] <= '9')
                        {
                        liDigit = liDigit * 10 + (lacVersion[i] - '0');
                        }
                    else
                        throw new ParseException(Resources.getString(Version.class, "digit_required"), i);
                }
            }

        // After '#', the last digits read are the build. Otherwise they are the final segment. An
        // empty string therefore yields [0] with no build (-1).
        if (lbLastIsBuildNumber)
            {
            // On stocke le numéro de build.
            final int[] laiTemp = new int[liIndex];
            System.arraycopy(laiDigits, 0, laiTemp, 0, liIndex);
            return new Version(laiTemp, liDigit);
            }
        else
            {
            // On stocke le numéro de version.
            final int[] laiTemp = new int[liIndex + 1];
            System.arraycopy(laiDigits, 0, laiTemp, 0, liIndex);
            laiTemp[liIndex] = liDigit;
            return new Version(laiTemp);
            }
    }

    /**
     * Leaves caiVersionNumbers null and the build at 0 until VersionDecoder fills them. Until
     * then, getVersion, toXML and compareTo would throw NullPointerException.
     */
    Version() {}

    /** Constructeur de copie. */
    public Version(final Version poVersion)
        {
        this(poVersion.caiVersionNumbers, poVersion.ciBuildNumber);
        }

    /** Construit une version en fonction d'un numéro de version.
     * @param paiVersion (int[]) numéro de version.
     */
    public Version(final int[] paiVersion)
        {
        this(paiVersion, -1);
        }

    /** Construit une version avec un numéro de version et un numéro de build associé.
     * @param paiVersion     (int[]) numéro de version.
     * @param piBuildNumber  (int)   numéro de build associé à la version.
     */
    public Version(final int[] paiVersion, final int piBuildNumber)
        {
        // The array is copied, so later changes to the caller's array do not alter this version.
        this.caiVersionNumbers = new int[paiVersion.length];
        System.arraycopy(paiVersion, 0, this.caiVersionNumbers, 0, paiVersion.length);
        this.ciBuildNumber = piBuildNumber;
        }

    /** Retourne le numéro de version sous forme de tableau.
     * @return Array of Digits (int[]).
     */
    public int[] getVersionDigits() { return this.caiVersionNumbers; }

    /** Retourne le numéro de version sous forme d'une chaine de caractères. La forme exacte peut ne pas être la même
     * que celle entré par l'utilisateur lors du parse.
     * @return version number (String).
     */
    public String getVersion()
        {
        final StringBuffer lSBuffer = new StringBuffer();
        for (int i = 0; i < this.caiVersionNumbers.length; i++)
            {
            if (i > 0)
                lSBuffer.append('.');
            lSBuffer.append(this.caiVersionNumbers[i]);
            }
        return lSBuffer.toString();
        }

    /** Retourne le numéro de build de cette version. S'il n'y a pas de build associé -1 est retourné.
     * @return int.
     */
    public int getBuildNumber() { return this.ciBuildNumber; }

    /** Compare cette version avec une version passée en paramètre.
     * @param poSoftware (Version) version à comparer.
     * @return          (ECompare)
     */
    public ECompare compareTo(final Version poSoftware) { return compareTo(poSoftware.caiVersionNumbers, poSoftware.ciBuildNumber); }

    /** Compare cette version avec une version présentée par une chaine de caractères (elle est parsée).
     * @param pSVersion (String) chaine représentant la version a comparer.
     * @return          (ECompare)
     */
    public ECompare compareTo(final String pSVersion) throws ParseException
        {
        // Throws ParseException if the string does not follow the syntax accepted by parse.
        final Version loVersion = Version.parse(pSVersion);
        return compareTo(loVersion);
        }

    /** Compare cette version avec une version présentée par un tableau d'entiers.
     * @param paiVersion (int[]) version présentée par un tableau d'entiers.
     * @return           (ECompare)
     */
    public ECompare compareTo(final int[] paiVersion) { return compareTo(paiVersion, -1); }

    /** Compare cette version avec une version présentée par un tableau d'entiers et un entier représentant
     * un numéro de build de la version à comparer.
     * @param paiVersion    (int[]) version à comparer avec la version courante.
     * @param piBuildNumber (int)   build de la version à comparer, -1 = pas de build associé.
     * @return              (ECompare)
    */
    public ECompare compareTo(final int[] paiVersion, final int piBuildNumber)
        {
        // Premier niveau.
        final int liSize = this.caiVersionNumbers.length > paiVersion.length ? paiVersion.length : this.caiVersionNumbers.length;

        // On recherche les différences

        int i = 0;
        while (i < liSize && this.caiVersionNumbers[i] == paiVersion[i])
            i++;

        // Les deux 'familles' sont différentes.
        if (i < liSize)
            {
            // The first differing segment in the common prefix decides, whatever the lengths. For
            // example, 1.3 is older than 1.10.0.
            return (this.caiVersionNumbers[i] < paiVersion[i]) ? ECompare.VERSION_OLDER : ECompare.VERSION_MORE_RECENT;
            }
        else // On vérifie si dans le reste des digits il n'y a pas de différence (ex. 1.0.1 > 1.0);
            {
            // Extra segments that are zero count as absent, so 1.0.0 equals 1.0. Any positive
            // extra segment makes the longer version more recent (1.0.1 > 1.0).
            if (paiVersion.length > this.caiVersionNumbers.length)
                {
                while (i < paiVersion.length && paiVersion[i] <= 0)
                    i++;

                if (i < paiVersion.length) // i.e. on s'est arrété prématurément car il y a une différence.
                    return ECompare.VERSION_OLDER;
                }
            else if (paiVersion.length < this.caiVersionNumbers.length)
                {
                while (i < this.caiVersionNumbers.length && this.caiVersionNumbers[i] <= 0)
                    i++;

                if (i < this.caiVersionNumbers.length) return ECompare.VERSION_MORE_RECENT;
                }
            }

        // S'il y a un numéro de build on le prend en compte.
        if (this.ciBuildNumber == piBuildNumber)
            return ECompare.SAME_VERSION;
        else if (this.ciBuildNumber > piBuildNumber)
            return ECompare.SAME_VERSION_BUILD_MORE_RECENT;
        else
            return ECompare.SAME_VERSION_BUILD_OLDER;
        }

    /** Retourne le décodeur SAX qui remplit cette version.
     * @see VersionDecoder
    */
    @Override
    public ContentHandler fromXML()
        {
        return new VersionDecoder();
        }

    /** Sérialise l'objet version.
    */
    @Override
    public void toXML(final Writer poOutput) throws IOException
        {
        // Segments are written as plain integers, so the attribute value needs no escaping.
        poOutput.write("<version number='"); // NO!NLS-1

        for (int i = 0; i < this.caiVersionNumbers.length; ++i)
            {
            if (i > 0)
                poOutput.write('.');
            poOutput.write(String.valueOf(this.caiVersionNumbers[i]));
            }

        // Build -1 omits the build attribute. VersionDecoder then reads the build number
        // back as -1.
        if (this.ciBuildNumber == -1)
            poOutput.write("'/>"); // NO!NLS-1
        else
            {
            poOutput.write("' build='"); // NO!NLS-1
            poOutput.write(String.valueOf(this.ciBuildNumber));
            poOutput.write("'/>"); // NO!NLS-1
            }
        }

    /**
     * The " - " separator differs from the '#' accepted by parse, so this output cannot be parsed
     * back when a build is present.
     */
    @Override
    public String toString()
        {
        final StringBuffer lSBuffer = new StringBuffer();
        for (int i = 0; i < this.caiVersionNumbers.length; i++)
            {
            if (i > 0)
                lSBuffer.append('.');
            lSBuffer.append(this.caiVersionNumbers[i]);
            }
        if (this.ciBuildNumber != -1)
            lSBuffer.append(" - ").append(this.ciBuildNumber);
        return lSBuffer.toString();
        }
    
    /** Décodage d'une version en xml. Le format est donné ci-dessous :
     * <pre><br>
     *  &lt;version number='1.0' build='12'/&gt;
     * </pre>
     * The xml node version can contain other nodes that are not parsed by this SAX handler.
    */
    private class VersionDecoder extends ChainedHandler
        {
        /** Traite le décodage de la version. La version doit obligatoirement être contenue dans un attribut number
         * de l'element version, ex. : &lt;version number='0.2.1'/&gt;.
         */
        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
            {
            // Only the element with qName "version" is decoded. Other elements inside it are
            // ignored.
            if ("version".equals(qName)) // NO!NLS-1
                {
                final String lSVersion = attributes.getValue("number"); // NO!NLS-1
                if (lSVersion == null)
                    throw new SAXException(Resources.getString(Version.class, "att_number_req")); // NO!NLS-1
                
                    // Unlike parse, '#' is rejected here. The build can only come from the
                    // separate build attribute.
                    final char[] lacVersion = lSVersion.toCharArray();
                    int          liDigit    = 0;
                    int          liIndex    = 0;
                    int[]        laiDigits  = new int[10];
                    for (int i = 0; i < lacVersion.length; i++)
                        {
                        if (lacVersion[i] == '.')
                            {
                            if (liIndex >= laiDigits.length)
                                {
                                final int[] laiTemp = new int[(int) (laiDigits.length * 1.5)];
                                System.arraycopy(laiDigits, 0, laiTemp, 0, laiDigits.length);
                                laiDigits = laiTemp;
                                }
                            laiDigits[liIndex++] = liDigit;
                            liDigit = 0;
                            }
                        else if (lacVersion[i] >= '0' && lacVersion[i] <= '9')
                            {
                            liDigit = liDigit * 10 + (lacVersion[i] - '0');
                            }
                        else
                            {
                            throw new SAXException(Resources.getString(Version.class, "att_number_syntax")); // NO!NLS-1
                            }
                        }
    
                    // The decoder writes directly into the enclosing Version, replacing its
                    // previous segments.
                    Version.this.caiVersionNumbers = new int[liIndex + 1];
                    System.arraycopy(laiDigits, 0, caiVersionNumbers, 0, liIndex);
                    Version.this.caiVersionNumbers[liIndex] = liDigit;

                    final String lSBuildNumber = attributes.getValue("build"); // NO!NLS-1
                    if (lSBuildNumber != null)
                        {
                        // The "@BUILD@" placeholder is read as "no build" (-1). Any other value
                        // that is not an integer makes Integer.parseInt throw
                        // NumberFormatException, not SAXException.
                        if (lSBuildNumber.equals("@BUILD@")) // NO!NLS-1
                            {
                            Version.this.ciBuildNumber = -1;
                            }
                        else
                            {
                            Version.this.ciBuildNumber = Integer.parseInt(lSBuildNumber);
                            }
                        }
                    else
                        {
                        Version.this.ciBuildNumber = -1;
                        }
                }
            }

        /** Force la fin du document avec le noeud version si n'est pas déjà terminé.
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName) throws SAXException
            {
            // The version element is closed with endDocument only while coManager is set.
            if (this.coManager != null)
                {
                if ("version".equals(qName)) // NO!NLS-1
                    {
                    endDocument();
                    }
                }
            }
        }
}
