package com.brasanix.vcore.xml;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.ContentHandler;

/** Interface de sérialisation non standard en XML. Le principe est de contourner le modèle SAX en proposant un
 * sérialisateur écrivant directement dans un flux, et un ContentHandler SAX pour la désérialisation.
 */
public interface RawXMLSerializable extends XMLSerializable {

    /** Sérialise l'objet en XML directement dans le flux donné.
     * @param poOutput   (Writer)   flux en sortie dans lequel on écrit la sérialisation.
     */
    public void toXML(Writer poOutput) throws IOException;

    /** Retourne le ContentHandler SAX permettant de désérialiser l'objet.
     * @return (ContentHandler) le décodeur SAX de l'objet.
    */
    public ContentHandler fromXML();
}
