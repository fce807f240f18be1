package com.brasanix.vcore.serial;

import com.brasanix.vcore.xml.XMLToolkit;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The <code>VCoreDOMEncoder</code> encodes values as elements of a DOM {@link Document}. It sends
 * the events of a {@link VCoreSAXEncoder} to the identity transformer handler of the JDK, which
 * builds them into the document.
 * <p>
 * A document holds a single root element, so the values are gathered under the root tag
 * <code>serial</code> unless the {@link SerialHints#KEY_ROOT_TAG} hint names another one.
 * </p>
 */
public class VCoreDOMEncoder extends VCoreTextEncoder<Document>
{
	/**
	 * The document being filled.
	 */
	private Document		coOutput;

	/**
	 * The SAX encoder that writes the grammar.
	 */
	private VCoreSAXEncoder	coSAXEncoder;

	/**
	 * Creates an encoder; connect() must be called before encoding.
	 */
	public VCoreDOMEncoder()
	{
		coHints.put(SerialHints.KEY_ROOT_TAG, "serial");
		coSAXEncoder = new VCoreSAXEncoder();
	}

	/**
	 * Connects this encoder to the specified document, with the hints set so far.
	 * 
	 * @param poDocument
	 *                The output. If set to <code>null</code>, the encoder just closes
	 *                any current output.
	 * @exception SerialException
	 *                    Thrown when no transformer handler can be had or a SAX error occurs.
	 */
	@Override
	public void connect(Document poDocument) throws SerialException
	{
		TransformerHandler loHandler;
		XMLFilterImpl loFilter;

		if (coOutput != null) close();
		if (poDocument != null)
		{
			try
			{
				loHandler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
			}
			catch (TransformerConfigurationException leConfig)
			{
				throw new SerialException(leConfig);
			}
			loHandler.setResult(new DOMResult(poDocument));
			loFilter = new StringFilter();
			loFilter.setContentHandler(loHandler);
			coOutput = poDocument;
			coSAXEncoder.setSerialHints(coHints);
			coSAXEncoder.connect(loFilter);
		}
	}

	/**
	 * Returns this encoder's output.
	 * 
	 * @return The document.
	 */
	@Override
	public Document getOutput()
	{
		return coOutput;
	}

	/**
	 * Closes the root element and the document: it will not be possible to encode new values
	 * later.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	public void close() throws SerialException
	{
		coSAXEncoder.close();
		coOutput = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(boolean pbValue) throws SerialException
	{
		coSAXEncoder.encode(pbValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(byte pyValue) throws SerialException
	{
		coSAXEncoder.encode(pyValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(short psValue) throws SerialException
	{
		coSAXEncoder.encode(psValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(int piValue) throws SerialException
	{
		coSAXEncoder.encode(piValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(long plValue) throws SerialException
	{
		coSAXEncoder.encode(plValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(float pfValue) throws SerialException
	{
		coSAXEncoder.encode(pfValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(double pdValue) throws SerialException
	{
		coSAXEncoder.encode(pdValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(char pcValue) throws SerialException
	{
		coSAXEncoder.encode(pcValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Object poObject) throws SerialException
	{
		coSAXEncoder.encode(poObject);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(CharSequence pSCharSequence) throws SerialException
	{
		coSAXEncoder.encode(pSCharSequence);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Date poDate) throws SerialException
	{
		coSAXEncoder.encode(poDate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Collection<?> poCollection) throws SerialException
	{
		coSAXEncoder.encode(poCollection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Map<?, ?> poMap) throws SerialException
	{
		coSAXEncoder.encode(poMap);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(Throwable poThrowable) throws SerialException
	{
		coSAXEncoder.encode(poThrowable);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(byte[] payBytes) throws SerialException
	{
		coSAXEncoder.encode(payBytes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(byte[] payBytes, int piOffset, int piLength) throws SerialException
	{
		coSAXEncoder.encode(payBytes, piOffset, piLength);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(byte[] payBytes, String pSEncodingMethod) throws SerialException
	{
		coSAXEncoder.encode(payBytes, pSEncodingMethod);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encode(byte[] payBytes, int piOffset, int piLength, String pSEncodingMethod) throws SerialException
	{
		coSAXEncoder.encode(payBytes, piOffset, piLength, pSEncodingMethod);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encodeRaw(CharSequence pSXML) throws SerialException
	{
		coSAXEncoder.encodeRaw(pSXML);
	}

	/**
	 * Local - passes the SAX encoder's events on to the document builder. The SAX encoder
	 * escapes the text of strings and throwable messages, and the method names of stack frames, for
	 * a writer such as {@link com.brasanix.vcore.xml.sax.Serializer}; a document holds the text
	 * itself, so they are unescaped here (the other attribute values hold no '&').
	 */
	private class StringFilter extends XMLFilterImpl
	{
		/**
		 * Whether the current element is a char, char array, String, StringBuffer, StringBuilder or throwable message.
		 */
		private boolean cbInString;

		/**
		 * Default constructor.
		 */
		StringFilter() {}

		@Override
		public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException
		{
			String[] laSTags = coSAXEncoder.caSCurrentTagGrammar;
			cbInString = pLocalName.equals(laSTags[TAG_STRING]) || pLocalName.equals(laSTags[TAG_STRINGBUFFER]) || pLocalName.equals(laSTags[TAG_STRINGBUILDER])
				|| pLocalName.equals(laSTags[TAG_THROWABLE_MSG]) || pLocalName.equals(laSTags[TAG_PRIMITIVE_CHAR])
				|| (pLocalName.equals(laSTags[TAG_ARRAY]) && "char".equals(pAttributes.getValue(coSAXEncoder.caSCurrentAttrGrammar[ATTRIBUTE_CLASS])));
			AttributesImpl loAttributes = new AttributesImpl(pAttributes);
			for (int i = 0; i < loAttributes.getLength(); i++)
			{
				loAttributes.setValue(i, XMLToolkit.decodeString(loAttributes.getValue(i)));
			}
			super.startElement(pUri, pLocalName, pName, loAttributes);
		}

		@Override
		public void endElement(String pUri, String pLocalName, String pName) throws SAXException
		{
			cbInString = false;
			super.endElement(pUri, pLocalName, pName);
		}

		@Override
		public void characters(char[] pCh, int pStart, int pLength) throws SAXException
		{
			if (cbInString)
			{
				char[] lacText = XMLToolkit.decodeString(new String(pCh, pStart, pLength)).toCharArray();
				super.characters(lacText, 0, lacText.length);
			}
			else
			{
				super.characters(pCh, pStart, pLength);
			}
		}
	}
}
