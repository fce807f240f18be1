/*
 * Draws text from per-character images described by an XML resource, in place of a vector font.
 * getInstance caches one instance per font name; the private constructor parses
 * "<base>/<name>.xml" with a SAX handler whose callbacks fill the enclosing instance's name,
 * description, reference height and character map. The handler reads each character's image from
 * "<base>/<name>/<id>.<ext>" and records an offset and an advance for it. drawString then copies
 * the images left to right at a given scale, moving the pen by image width plus advance.
 */
package com.brasanix.vcore.awt.font;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.util.Configuration;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImageFont {
	private static Map<String, ImageFont>	coLoadedFonts		= new HashMap<String, ImageFont>();

	String									cSName;

	String									cSDescription;

	int										ciRefHeight;

	/**
	 * Holds one entry for each character read from the XML; the space character is stored with no
	 * image.
	 */
	final Map<Character, DigitEntry>		coDigits			= new HashMap<Character, DigitEntry>();

	/**
	 * The "font" element must precede any "char" element, because characters need the image
	 * extension, the image reader and the default advance it sets.
	 */
	private class FontLoader extends DefaultHandler {

		private String				cSExtension;

		private ImageReader			coReader;

		private final String		cSBaseResourceLocation;

		private int					ciDefaultAdvance;

		public FontLoader(String pSBaseResourceLocation) {
			this.cSBaseResourceLocation = pSBaseResourceLocation;
		}
		
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if ("font".equals(qName)) {
				cSName = attributes.getValue("name");
				cSDescription = attributes.getValue("description");
				// A missing or non-numeric ref-height or ref-advance makes parseInt throw, which
				// aborts parsing and reaches getInstance as a RuntimeException.
				ciRefHeight = Integer.parseInt(attributes.getValue("ref-height"));
				ciDefaultAdvance = Integer.parseInt(attributes.getValue("ref-advance"));
				cSExtension = attributes.getValue("img-ext");
				Iterator<ImageReader> loIt = ImageIO
						.getImageReadersBySuffix(cSExtension);
				if (loIt.hasNext()) {
					coReader = loIt.next();
				}
			} else if ("char".equals(qName)) {
				try {
					// Only the first character of the value attribute is used, so longer values
					// map just that character.
					char lcChar = attributes.getValue("value").charAt(0);
					String lSValue;
					
					int liOffset;
					lSValue = attributes.getValue("offset");
					if (lSValue == null)
						liOffset = 0;
					else
						liOffset = Integer.parseInt(lSValue);
					
					int liAdvance;
					lSValue = attributes.getValue("advance");
					if (lSValue == null)
						liAdvance = ciDefaultAdvance;
					else
						liAdvance = Integer.parseInt(lSValue);
					
					// A space gets no image, so drawString only moves the pen by its advance.
					if (lcChar == ' ') {
						coDigits.put(new Character(lcChar), new DigitEntry(null, liOffset, liAdvance));
					} else {
						// The base location here already ends with the font name, so a char with
						// id "a" and extension "png" is read from "<base>/<name>/a.png"; a missing
						// image leaves that character out silently.
						InputStream loStream = ResourceResolver.getInstance()
								.openResourceStream(
										cSBaseResourceLocation + "/"
												+ attributes.getValue("id")
												+ "." + cSExtension);
						if (loStream != null) {
							try {
								ImageInputStream loImageStream = ImageIO
										.createImageInputStream(loStream);
								try {
									// The single reader is reused for every character, each
									// setInput replacing the previous stream, and read(0) takes
									// the first image in the file.
									coReader.setInput(loImageStream);
									coDigits.put(new Character(lcChar),
											new DigitEntry(coReader.read(0), liOffset, liAdvance));
								} finally {
									if (loImageStream != null)
										loImageStream.close();
								}
							} finally {
								loStream.close();
							}
						}
					}
				} catch (IOException leIO) {
					// An unreadable image is only printed, so that character is left out and
					// parsing goes on.
					leIO.printStackTrace();
				}
			}
		}
	}

	/**
	 * The offset is how many unscaled pixels of the image lie below the baseline, and the advance
	 * is the gap added after the image width; for a space the advance alone moves the pen.
	 */
	static class DigitEntry {
		public BufferedImage	coDigit;
		public int				ciOffset;
		public int				ciAdvance;

		public DigitEntry(BufferedImage poImage, int piOffset, int piAdvance) {
			this.coDigit = poImage;
			this.ciOffset = piOffset;
			this.ciAdvance = piAdvance;
		}
	}

	public static ImageFont getInstance(String pSFontName) {
		// The base location is taken from /common/img-fonts-dir, null when unset.
		return getInstance(pSFontName, Configuration.getString("/common/img-fonts-dir", null));
	}

	public static ImageFont getInstance(String pSFontName, String pSBaseResourceLocation) {
		// The cache is keyed by font name only, so a later call with another base location returns
		// the font first loaded; a failed load is not cached and is retried on the next call.
		ImageFont loFont = coLoadedFonts.get(pSFontName);
		if (loFont == null) {
			try {
				loFont = new ImageFont(pSFontName, pSBaseResourceLocation);
			} catch (Exception lePb) {
				throw new RuntimeException(lePb);
			}
			coLoadedFonts.put(pSFontName, loFont);
		}
		return loFont;
	}

	private ImageFont(String pSFontName, String pSBaseResourceLocation) throws IOException, SAXException,
			ParserConfigurationException {
		SAXParserFactory loFactory = SAXParserFactory.newInstance();
		// external entities are not resolved
		loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		loFactory.newSAXParser().parse(
				ResourceResolver.getInstance().openResourceStream(
						pSBaseResourceLocation + "/" + pSFontName + ".xml"),
				new FontLoader(pSBaseResourceLocation + "/" + pSFontName));
	}

	public String getName() {
		return cSName;
	}

	public String getDescription() {
		return cSDescription;
	}

	/**
	 * The count includes the imageless space entry when the XML defines one.
	 */
	public int getNumGlyphs() {
		return coDigits.size();
	}

	public boolean isCharSupported(char pcChar) {
		return coDigits.containsKey(new Character(pcChar));
	}

	public ImageLineMetrics getLineMetrics(String pSText) {
		return new ImageLineMetrics(this, pSText);
	}

	public ImageLineMetrics getLineMetrics(char[] pacText, int piOffset, int piLength) {
		return new ImageLineMetrics(this, pacText, piOffset, piLength);
	}

	public void drawString(Graphics poGraphics, String pSText, int piOffsetX, int piOffsetY,
			double pdScaleX, double pdScaleY) {
		int liLength = pSText.length();
		int liX = piOffsetX;
		// For an image 10 wide and 12 high with offset 3 and advance 2, scale 1, x 5 and baseline
		// 20, the target is x 5 to 15 and y 11 to 23, and the next x is 17; the pen is cast to int
		// after each character, so fractional scales lose precision along the line.
		for (int i = 0; i < liLength; i++) {
			char lcChar = pSText.charAt(i);
			DigitEntry loDigit = coDigits.get(new Character(lcChar));
			if (loDigit != null) {
				if (loDigit.coDigit != null) {
					poGraphics.drawImage(loDigit.coDigit, liX,
							(int) (piOffsetY - (loDigit.coDigit.getHeight() - loDigit.ciOffset)
									* pdScaleY), (int) (liX + loDigit.coDigit.getWidth() * pdScaleX),
							(int) (piOffsetY + loDigit.ciOffset * pdScaleY), 0, 0, loDigit.coDigit
									.getWidth(), loDigit.coDigit.getHeight(), null);
					liX = (int) (liX + (loDigit.coDigit.getWidth() + loDigit.ciAdvance) * pdScaleX);
				} else {
					liX = (int) (liX + loDigit.ciAdvance * pdScaleX);
				}
			} else {
				// Unsupported characters leave the pen where it is, so the following text closes
				// the gap.
				System.err.println("Warning : character '" + lcChar
						+ "' not supported by the font '" + getName() + '\'');
			}
		}
	}

}
