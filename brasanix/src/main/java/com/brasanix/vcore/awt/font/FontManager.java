/*
 * Keeps TrueType fonts loaded from resources and returns sized and styled instances of them in
 * place of platform fonts. When the class loads, the static block registers the font files of the
 * configured font directory and then the fonts listed under /main/fonts, logging failures instead
 * of throwing. Each family is stored as one four-slot array shared by several lowercased names,
 * and registerAlias adds further names that point to the same array. Both getFont methods find
 * that array by name, pick the face matching the requested style, and fall back to a platform Font
 * when the name is unknown.
 */
package com.brasanix.vcore.awt.font;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.util.Configuration;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Represents a font manager capable of loading fonts from external resources.
 * 
 */
public final class FontManager {
	
	/**
	 * Maps lowercased family names and aliases to an array indexed 0 plain, 1 bold, 2 italic, 3
	 * bold italic, matching the values of Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC; several keys
	 * share one array, so a face added later is seen under every name of its family.
	 */
	private static final HashMap<String, Font[]> coLoadedFonts = new HashMap<String, Font[]>(); 
	
	static {
		// load the extended fonts
		String lSFontDir = Configuration.getString("/main/fontsdir");
		// A directory that cannot be resolved or is not a directory is only logged, so the class
		// still loads and the listed fonts below are still tried.
		if (lSFontDir != null) {
			try {
				File loFontDir = ResourceResolver.getInstance().resolveResourceFile(lSFontDir);
				if (loFontDir == null) {
					Logger.getLogger("vcore.awt").severe("Unable to load fonts in directory " + lSFontDir);
				} else {
					registerFonts(loFontDir);
				}
			} catch (IOException leIO) {
				Logger.getLogger("vcore.awt").severe("Unable to load fonts in directory " + lSFontDir);
			}
		}			
		// The value is either a map from alias to font resource, where each alias is attached to
		// the English family name returned by registerFont, or a plain list of resources
		// registered without aliases; any other type is ignored.
		Object loFonts = Configuration.get("/main/fonts");
		if (loFonts != null) {
			if (loFonts instanceof Map) {
				Map<String, String> loMap = (Map<String, String>)loFonts;
				for (Map.Entry<String, String> loEntry : loMap.entrySet()) {
					try {
						String lSName = registerFont(loEntry.getValue());
						registerAlias(lSName, loEntry.getKey());
					} catch (FontFormatException leFormat) {
						Logger.getLogger("vcore.awt").severe("Bad font " + loEntry.getKey());
					} catch (IOException leIO) {
						Logger.getLogger("vcore.awt").severe("Unable to load font " + loEntry.getKey());
					}
				}
			} else if (loFonts instanceof List) {
				List<String> loFontList = (List<String>)loFonts;
				for (int i = loFontList.size(); i-- > 0; ) {
					try {
						registerFont(loFontList.get(i));
					} catch (FontFormatException leFormat) {
						Logger.getLogger("vcore.awt").severe("Bad font " + loFontList.get(i));
					} catch (IOException leIO) {
						Logger.getLogger("vcore.awt").severe("Unable to load font " + loFontList.get(i));
					}
				}
			}
		}
	}

	/**
	 * Registers all the fonts found in the given directory. 
	 */
	public static void registerFonts(File poFontDir) throws IOException {
		// A FontFormatException from one file is logged and that file skipped, but an IOException
		// leaves the loop and stops registration of the remaining files.
		if (!poFontDir.isDirectory()) {
			throw new IOException("Invalid directory : " + poFontDir.toString());
		} else {
			String[] laSFontFiles = poFontDir.list();
			for (int i = laSFontFiles.length; i-- > 0; ) {
				if (!(new File(poFontDir, laSFontFiles[i])).isDirectory()) {
					try {
						registerFont(poFontDir.toString() + File.separator + laSFontFiles[i]);
					} catch (FontFormatException leFormat) {
						Logger.getLogger("vcore.awt").severe(poFontDir.toString() + File.separator + laSFontFiles[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Registers the given font resource and returns the internat font
	 * name (in English, as reported by Font.getFamily(Locale.ENGLISH)). 
	 */
	public static String registerFont(String pSFontResource) throws FontFormatException, IOException {
		// A resource that resolves to a file is read directly, otherwise it is read as a stream
		// that is closed even when parsing fails; a resource found neither way raises
		// FileNotFoundException.
		ResourceResolver loResolver = ResourceResolver.getInstance();
		File loFontFile = loResolver.resolveResourceFile(pSFontResource);
		if (loFontFile == null) {
			InputStream loFontStream = loResolver.openResourceStream(pSFontResource);
			if (loFontStream == null) {
				throw new FileNotFoundException(pSFontResource);
			} else {
				try {
					Font loFont = Font.createFont(Font.TRUETYPE_FONT, loFontStream);
					registerFont(loFont);
					// The English family name is returned because it is the key registerAlias
					// looks up.
					return loFont.getFamily(Locale.ENGLISH);
				} finally {
					loFontStream.close();
				}
			}
		} else {
			Font loFont = Font.createFont(Font.TRUETYPE_FONT, loFontFile);
			registerFont(loFont);
			return loFont.getFamily(Locale.ENGLISH);
		}
	}
	
	/**
	 * Registers a font alias for a registered font.
	 */
	public static void registerAlias(String pSFamilyName, String pSAlias) {
		// Has no effect when the family was never registered, so an alias can only point to fonts
		// already loaded.
		Font[] loFonts = coLoadedFonts.get(pSFamilyName.toLowerCase());
		if (loFonts != null) {
			coLoadedFonts.put(pSAlias.toLowerCase(), loFonts);
		}
	}

	/**
	 * Registers the glyphs contained in the font specified into the 
	 * font manager. 
	 */
	private static void registerFont(Font poFont) {
		try {
			// The first face of a family creates the shared array and stores it under its English,
			// font-default, French and default-locale family names; names that coincide simply
			// overwrite with the same array.
			String lSFamily = poFont.getFamily(Locale.ENGLISH).toLowerCase();
			Font[] laoFonts = coLoadedFonts.get(lSFamily);
			
			if (laoFonts == null) {
				laoFonts = new Font[4];
				coLoadedFonts.put(lSFamily, laoFonts);
				String lSLocFamily = poFont.getFamily();
				coLoadedFonts.put(lSLocFamily.toLowerCase(), laoFonts);
				lSLocFamily = poFont.getFamily(Locale.FRENCH);
				coLoadedFonts.put(lSLocFamily.toLowerCase(), laoFonts);
				lSLocFamily = poFont.getFamily(Locale.getDefault());
				coLoadedFonts.put(lSLocFamily.toLowerCase(), laoFonts);
			}
	
			// The slot comes from the italic angle and the English face name suffix: "Foo Bold
			// Italic" with a nonzero angle goes to 3, "Foo Oblique" with a nonzero angle to 2,
			// "Foo Italic Bold" with angle 0 to 3, and a later face for the same slot replaces the
			// earlier one.
			String lSFontName = poFont.getFontName(Locale.ENGLISH).toLowerCase();
			if (poFont.getItalicAngle() != 0.0f) {
				if (lSFontName.endsWith("bold") || lSFontName.endsWith("bold italic")) {
					laoFonts[3] = poFont;
				} else {
					laoFonts[2] = poFont;
				}
			} else {
				if (lSFontName.endsWith("bold italic") || lSFontName.endsWith("italic bold")) {
					laoFonts[3] = poFont;
				} else if (lSFontName.endsWith("bold")) {
					laoFonts[1] = poFont;
				} else if (lSFontName.endsWith("italic")) {
					laoFonts[2] = poFont;
				} else {
					laoFonts[0] = poFont;
				}
			}
		} finally {
			Logger.getLogger("vcore.awt").finer("Font [" + poFont.getName() + "] successfully loaded");
		}
	}

	/**
	 * Returns an instance of a font with the given name, style and size.
	 */
	public static Font getFont(String pSName, int piStyle, int piSize) {
		// Without a registered family the platform resolves the name; with one, piStyle is used
		// directly as the slot index and so must lie between 0 and 3.
		Font[] laoFonts = coLoadedFonts.get(pSName.toLowerCase());
		if (laoFonts == null) {
			return new Font(pSName, piStyle, piSize);
		}

		Font loFont = laoFonts[piStyle];
		if (loFont != null) {
			// The face in this slot already has the requested style, so the style is reset to
			// plain to keep Java2D from applying it again.
			return loFont.deriveFont(Font.PLAIN, piSize);
		}
		// With no face for the style, the plain face gets the style derived onto it, and with no
		// plain face the platform font is used.
		loFont = laoFonts[0];
		return loFont != null ? loFont.deriveFont(piStyle, piSize) : new Font(
				pSName, piStyle, piSize);
	}
	
	/**
	 * Returns an instance of a font with the given attributes.
	 */
	public static Font getFont(Map<AttributedCharacterIterator.Attribute, Object> poAttributes) {
		// Requests without a family, or with one never registered, are handed to the platform
		// unchanged.
		Object loFamily = poAttributes.get(TextAttribute.FAMILY);
		if (loFamily == null) {
			return new Font(poAttributes);
		}
		
		Font[] laoFonts = coLoadedFonts.get(((String)loFamily).toLowerCase());
		if (laoFonts == null) {
			return new Font(poAttributes);
		}
		
		// Without FAMILY, deriveFont keeps the loaded face instead of building one from the name.
		HashMap<AttributedCharacterIterator.Attribute, Object> loAttributes = new HashMap<AttributedCharacterIterator.Attribute, Object>(poAttributes);
		loAttributes.remove(TextAttribute.FAMILY);
		// identify the weight
		boolean lbWantBold = TextAttribute.WEIGHT_BOLD.equals(poAttributes.get(TextAttribute.WEIGHT));
		Float loPosture = (Float)poAttributes.get(TextAttribute.POSTURE);
		// identify the style
		if (loPosture != null && !TextAttribute.POSTURE_REGULAR.equals(loPosture)) {
			float lfPosture = loPosture.floatValue();
			if (laoFonts[2] != null || laoFonts[3] != null) {
				if (lbWantBold && laoFonts[3] != null && lfPosture == laoFonts[3].getItalicAngle()) {
					// The weight and posture are reset because the bold italic face already has
					// both, so deriveFont must not add them again.
					loAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
					loAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
					return laoFonts[3].deriveFont(loAttributes);
				} else if (laoFonts[2] != null && lfPosture == laoFonts[2].getItalicAngle()) {
					// Only the posture is reset here, so when bold was asked for but no bold
					// italic face matched, the weight attribute stays and is applied to the italic
					// face.
					loAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
					return laoFonts[2].deriveFont(loAttributes);
				}
			}
		}
		// Reached when no posture, a regular posture or no matching italic face was found; any
		// posture attribute stays and is applied to the bold face.
		if (lbWantBold && laoFonts[1] != null) {
			loAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
			return laoFonts[1].deriveFont(loAttributes);
		}
		// A family registered only through bold or italic faces has no plain face, so such
		// requests go to the platform with the original attributes, family included.
		if (laoFonts[0] == null) {
			return new Font(poAttributes);
		}
		return laoFonts[0].deriveFont(loAttributes);
	}
	
}
