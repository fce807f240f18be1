package com.brasanix.vcore.xml;

import com.brasanix.vcore.xml.sax.Serializer;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** Classe de base pour les objets qui se sérialisent en émettant des événements SAX. La sérialisation dans un flux
 * passe par un Serializer qui convertit ces événements en XML.
 */
public abstract class SAXXMLSerializable implements RawXMLSerializable {

    /** Sérialise l'objet en émettant des événements SAX vers le ContentHandler donné. */
    public abstract void toXML(final ContentHandler poXMLOutput) throws SAXException;

    /** {@inheritDoc} Toute erreur de sérialisation est convertie en IOException. */
    @Override
    public void toXML(final Writer poOutput) throws IOException {
        // Any exception from the Serializer or from toXML(ContentHandler) becomes an IOException.
        // Only its message is kept, not the original exception as cause.
        try
            {
            final Serializer loSerializer = new Serializer(poOutput);
            toXML(loSerializer);
            }
        catch (Exception leSAX)
            {
            throw new IOException(leSAX.getMessage());
            }
    }

}
