package com.brasanix.vcore.xml;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 *  Helper methods to manage HTML encoding.
 *  All methods are based on character arrays.
 */
public final class HTMLToolkit  {

	/** Table of conversion between UNICODE characters and entities */
	private static final HashMap<Character,String> coCharToEntity = new HashMap();

	/** Table of conversion between HTML entities and UNICODE characters */
	private static final HashMap<String,Character> coEntityToChar = new HashMap();

	/** List of standard HTML color names */
	private static final HashMap<String,Color> coStandardColors = new HashMap();

	/**
	 *  Static initializer of the entity maps
	 */
	static{
		// Only characters at or above 160 are encoded through this table. Entries below that
		// (apostrophe, '&', '<', '>', double quote) therefore serve decoding only. New entries
		// must go before the inversion loop below, or the decoders will not see them.
		coCharToEntity.put(new Character( (char) 0x0027 ), "&apos;" );
		coCharToEntity.put(new Character( (char) 0x00C1 ), "&Aacute;" );
		coCharToEntity.put(new Character( (char) 0x00E1 ), "&aacute;" );
		coCharToEntity.put(new Character( (char) 0x00C2 ), "&Acirc;" );
		coCharToEntity.put(new Character( (char) 0x00E2 ), "&acirc;" );
		coCharToEntity.put(new Character( (char) 0x00B4 ), "&acute;" );
		coCharToEntity.put(new Character( (char) 0x00C6 ), "&AElig;" );
		coCharToEntity.put(new Character( (char) 0x00E6 ), "&aelig;" );
		coCharToEntity.put(new Character( (char) 0x00C0 ), "&Agrave;" );
		coCharToEntity.put(new Character( (char) 0x00E0 ), "&agrave;" );
		coCharToEntity.put(new Character( '?' ), "&alefsym;" );
		coCharToEntity.put(new Character( '?' ), "&Alpha;" );
		coCharToEntity.put(new Character( '?' ), "&alpha;" );
		coCharToEntity.put(new Character( (char) 0x0026 ), "&amp;" );
		coCharToEntity.put(new Character( '?' ), "&and;" );
		coCharToEntity.put(new Character( '?' ), "&ang;" );
		coCharToEntity.put(new Character( (char) 0x00C5 ), "&Aring;" );
		coCharToEntity.put(new Character( (char) 0x00E5 ), "&aring;" );
		coCharToEntity.put(new Character( '?' ), "&asymp;" );
		coCharToEntity.put(new Character( (char) 0x00C3 ), "&Atilde;" );
		coCharToEntity.put(new Character( (char) 0x00E3 ), "&atilde;" );
		coCharToEntity.put(new Character( (char) 0x00C4 ), "&Auml;" );
		coCharToEntity.put(new Character( (char) 0x00E4 ), "&auml;" );
		coCharToEntity.put(new Character( (char) 0x201E ), "&bdquo;" );
		coCharToEntity.put(new Character( '?' ), "&Beta;" );
		coCharToEntity.put(new Character( '?' ), "&beta;" );
		coCharToEntity.put(new Character( (char) 0x00A6 ), "&brvbar;" );
		coCharToEntity.put(new Character( (char) 0x2022 ), "&bull;" );
		coCharToEntity.put(new Character( '?' ), "&cap;" );
		coCharToEntity.put(new Character( (char) 0x00C7 ), "&Ccedil;" );
		coCharToEntity.put(new Character( (char) 0x00E7 ), "&ccedil;" );
		coCharToEntity.put(new Character( (char) 0x00B8 ), "&cedil;" );
		coCharToEntity.put(new Character( (char) 0x00A2 ), "&cent;" );
		coCharToEntity.put(new Character( '?' ), "&Chi;" );
		coCharToEntity.put(new Character( '?' ), "&chi;" );
		coCharToEntity.put(new Character( (char) 0x02C6 ), "&circ;" );
		coCharToEntity.put(new Character( '?' ), "&clubs;" );
		coCharToEntity.put(new Character( '?' ), "&cong;" );
		coCharToEntity.put(new Character( (char) 0x00A9 ), "&copy;" );
		coCharToEntity.put(new Character( '?' ), "&crarr;" );
		coCharToEntity.put(new Character( '?' ), "&cup;" );
		coCharToEntity.put(new Character( (char) 0x00A4 ), "&curren;" );
		coCharToEntity.put(new Character( (char) 0x2021 ), "&Dagger;" );
		coCharToEntity.put(new Character( (char) 0x2020 ), "&dagger;" );
		coCharToEntity.put(new Character( '?' ), "&dArr;" );
		coCharToEntity.put(new Character( '?' ), "&darr;" );
		coCharToEntity.put(new Character( (char) 0x00B0 ), "&deg;" );
		coCharToEntity.put(new Character( '?' ), "&Delta;" );
		coCharToEntity.put(new Character( '?' ), "&delta;" );
		coCharToEntity.put(new Character( '?' ), "&diams;" );
		coCharToEntity.put(new Character( (char) 0x00F7 ), "&divide;" );
		coCharToEntity.put(new Character( (char) 0x00C9 ), "&Eacute;" );
		coCharToEntity.put(new Character( (char) 0x00E9 ), "&eacute;" );
		coCharToEntity.put(new Character( (char) 0x00CA ), "&Ecirc;" );
		coCharToEntity.put(new Character( (char) 0x00EA ), "&ecirc;" );
		coCharToEntity.put(new Character( (char) 0x00C8 ), "&Egrave;" );
		coCharToEntity.put(new Character( (char) 0x00E8 ), "&egrave;" );
		coCharToEntity.put(new Character( '?' ), "&empty;" );
		coCharToEntity.put(new Character( '?' ), "&emsp;" );
		coCharToEntity.put(new Character( '?' ), "&ensp;" );
		coCharToEntity.put(new Character( '?' ), "&Epsilon;" );
		coCharToEntity.put(new Character( '?' ), "&epsilon;" );
		coCharToEntity.put(new Character( '?' ), "&equiv;" );
		coCharToEntity.put(new Character( '?' ), "&Eta;" );
		coCharToEntity.put(new Character( '?' ), "&eta;" );
		coCharToEntity.put(new Character( (char) 0x00D0 ), "&ETH;" );
		coCharToEntity.put(new Character( (char) 0x00F0 ), "&eth;" );
		coCharToEntity.put(new Character( (char) 0x00CB ), "&Euml;" );
		coCharToEntity.put(new Character( (char) 0x00EB ), "&euml;" );
		coCharToEntity.put(new Character( (char) 0x20AC ), "&euro;" );
		coCharToEntity.put(new Character( '?' ), "&exist;" );
		coCharToEntity.put(new Character( (char) 0x0192 ), "&fnof;" );
		coCharToEntity.put(new Character( '?' ), "&forall;" );
		coCharToEntity.put(new Character( (char) 0x00BD ), "&frac12;" );
		coCharToEntity.put(new Character( (char) 0x00BC ), "&frac14;" );
		coCharToEntity.put(new Character( (char) 0x00BE ), "&frac34;" );
		coCharToEntity.put(new Character( '?' ), "&frasl;" );
		coCharToEntity.put(new Character( '?' ), "&Gamma;" );
		coCharToEntity.put(new Character( '?' ), "&gamma;" );
		coCharToEntity.put(new Character( '?' ), "&ge;" );
		coCharToEntity.put(new Character( (char) 0x003E ), "&gt;" );
		coCharToEntity.put(new Character( '?' ), "&hArr;" );
		coCharToEntity.put(new Character( '?' ), "&harr;" );
		coCharToEntity.put(new Character( '?' ), "&hearts;" );
		coCharToEntity.put(new Character( (char) 0x2026 ), "&hellip;" );
		coCharToEntity.put(new Character( (char) 0x00CD ), "&Iacute;" );
		coCharToEntity.put(new Character( (char) 0x00ED ), "&iacute;" );
		coCharToEntity.put(new Character( (char) 0x00CE ), "&Icirc;" );
		coCharToEntity.put(new Character( (char) 0x00EE ), "&icirc;" );
		coCharToEntity.put(new Character( (char) 0x00A1 ), "&iexcl;" );
		coCharToEntity.put(new Character( (char) 0x00CC ), "&Igrave;" );
		coCharToEntity.put(new Character( (char) 0x00EC ), "&igrave;" );
		coCharToEntity.put(new Character( '?' ), "&image;" );
		coCharToEntity.put(new Character( '?' ), "&infin;" );
		coCharToEntity.put(new Character( '?' ), "&int;" );
		coCharToEntity.put(new Character( '?' ), "&Iota;" );
		coCharToEntity.put(new Character( '?' ), "&iota;" );
		coCharToEntity.put(new Character( (char) 0x00BF ), "&iquest;" );
		coCharToEntity.put(new Character( '?' ), "&isin;" );
		coCharToEntity.put(new Character( (char) 0x00CF ), "&Iuml;" );
		coCharToEntity.put(new Character( (char) 0x00EF ), "&iuml;" );
		coCharToEntity.put(new Character( '?' ), "&Kappa;" );
		coCharToEntity.put(new Character( '?' ), "&kappa;" );
		coCharToEntity.put(new Character( '?' ), "&Lambda;" );
		coCharToEntity.put(new Character( '?' ), "&lambda;" );
		coCharToEntity.put(new Character( '?' ), "&lang;" );
		coCharToEntity.put(new Character( (char) 0x00AB ), "&laquo;" );
		coCharToEntity.put(new Character( '?' ), "&lArr;" );
		coCharToEntity.put(new Character( '?' ), "&larr;" );
		coCharToEntity.put(new Character( '?' ), "&lceil;" );
		coCharToEntity.put(new Character( (char) 0x201C ), "&ldquo;" );
		coCharToEntity.put(new Character( '?' ), "&le;" );
		coCharToEntity.put(new Character( '?' ), "&lfloor;" );
		coCharToEntity.put(new Character( '?' ), "&lowast;" );
		coCharToEntity.put(new Character( '?' ), "&loz;" );
		coCharToEntity.put(new Character( (char) 0x2039 ), "&lsaquo;" );
		coCharToEntity.put(new Character( (char) 0x2018 ), "&lsquo;" );
		coCharToEntity.put(new Character( (char) 0x003C ), "&lt;" );
		coCharToEntity.put(new Character( (char) 0x00AF ), "&macr;" );
		coCharToEntity.put(new Character( (char) 0x2014 ), "&mdash;" );
		coCharToEntity.put(new Character( (char) 0x00B5 ), "&micro;" );
		coCharToEntity.put(new Character( (char) 0x00B7 ), "&middot;" );
		coCharToEntity.put(new Character( '?' ), "&minus;" );
		coCharToEntity.put(new Character( '?' ), "&Mu;" );
		coCharToEntity.put(new Character( '?' ), "&mu;" );
		coCharToEntity.put(new Character( '?' ), "&nabla;" );
		coCharToEntity.put(new Character( (char) 0x2013 ), "&ndash;" );
		coCharToEntity.put(new Character( '?' ), "&ne;" );
		coCharToEntity.put(new Character( '?' ), "&ni;" );
		coCharToEntity.put(new Character( (char) 0x00AC ), "&not;" );
		coCharToEntity.put(new Character( '?' ), "&notin;" );
		coCharToEntity.put(new Character( '?' ), "&nsub;" );
		coCharToEntity.put(new Character( (char) 0x00D1 ), "&Ntilde;" );
		coCharToEntity.put(new Character( (char) 0x00F1 ), "&ntilde;" );
		coCharToEntity.put(new Character( '?' ), "&Nu;" );
		coCharToEntity.put(new Character( '?' ), "&nu;" );
		coCharToEntity.put(new Character( (char) 0x00D3 ), "&Oacute;" );
		coCharToEntity.put(new Character( (char) 0x00F3 ), "&oacute;" );
		coCharToEntity.put(new Character( (char) 0x00D4 ), "&Ocirc;" );
		coCharToEntity.put(new Character( (char) 0x00F4 ), "&ocirc;" );
		coCharToEntity.put(new Character( (char) 0x0152 ), "&OElig;" );
		coCharToEntity.put(new Character( (char) 0x0153 ), "&oelig;" );
		coCharToEntity.put(new Character( (char) 0x00D2 ), "&Ograve;" );
		coCharToEntity.put(new Character( (char) 0x00F2 ), "&ograve;" );
		coCharToEntity.put(new Character( '?' ), "&oline;" );
		coCharToEntity.put(new Character( '?' ), "&Omega;" );
		coCharToEntity.put(new Character( '?' ), "&omega;" );
		coCharToEntity.put(new Character( '?' ), "&Omicron;" );
		coCharToEntity.put(new Character( '?' ), "&omicron;" );
		coCharToEntity.put(new Character( '?' ), "&oplus;" );
		coCharToEntity.put(new Character( '?' ), "&or;" );
		coCharToEntity.put(new Character( (char) 0x00AA ), "&ordf;" );
		coCharToEntity.put(new Character( (char) 0x00BA ), "&ordm;" );
		coCharToEntity.put(new Character( (char) 0x00D8 ), "&Oslash;" );
		coCharToEntity.put(new Character( (char) 0x00F8 ), "&oslash;" );
		coCharToEntity.put(new Character( (char) 0x00D5 ), "&Otilde;" );
		coCharToEntity.put(new Character( (char) 0x00F5 ), "&otilde;" );
		coCharToEntity.put(new Character( '?' ), "&otimes;" );
		coCharToEntity.put(new Character( (char) 0x00D6 ), "&Ouml;" );
		coCharToEntity.put(new Character( (char) 0x00F6 ), "&ouml;" );
		coCharToEntity.put(new Character( (char) 0x00B6 ), "&para;" );
		coCharToEntity.put(new Character( '?' ), "&part;" );
		coCharToEntity.put(new Character( (char) 0x2030 ), "&permil;" );
		coCharToEntity.put(new Character( '?' ), "&perp;" );
		coCharToEntity.put(new Character( '?' ), "&Phi;" );
		coCharToEntity.put(new Character( '?' ), "&phi;" );
		coCharToEntity.put(new Character( '?' ), "&Pi;" );
		coCharToEntity.put(new Character( '?' ), "&pi;" );
		coCharToEntity.put(new Character( '?' ), "&piv;" );
		coCharToEntity.put(new Character( (char) 0x00B1 ), "&plusmn;" );
		coCharToEntity.put(new Character( (char) 0x00A3 ), "&pound;" );
		coCharToEntity.put(new Character( '?' ), "&Prime;" );
		coCharToEntity.put(new Character( '?' ), "&prime;" );
		coCharToEntity.put(new Character( '?' ), "&prod;" );
		coCharToEntity.put(new Character( '?' ), "&prop;" );
		coCharToEntity.put(new Character( '?' ), "&Psi;" );
		coCharToEntity.put(new Character( '?' ), "&psi;" );
		coCharToEntity.put(new Character( (char) 0x0022 ), "&quot;" );
		coCharToEntity.put(new Character( '?' ), "&radic;" );
		coCharToEntity.put(new Character( '?' ), "&rang;" );
		coCharToEntity.put(new Character( (char) 0x00BB ), "&raquo;" );
		coCharToEntity.put(new Character( '?' ), "&rArr;" );
		coCharToEntity.put(new Character( '?' ), "&rarr;" );
		coCharToEntity.put(new Character( '?' ), "&rceil;" );
		coCharToEntity.put(new Character( (char) 0x201D ), "&rdquo;" );
		coCharToEntity.put(new Character( '?' ), "&real;" );
		coCharToEntity.put(new Character( (char) 0x00AE ), "&reg;" );
		coCharToEntity.put(new Character( '?' ), "&rfloor;" );
		coCharToEntity.put(new Character( '?' ), "&Rho;" );
		coCharToEntity.put(new Character( '?' ), "&rho;" );
		coCharToEntity.put(new Character( (char) 0x203A ), "&rsaquo;" );
		coCharToEntity.put(new Character( (char) 0x2019 ), "&rsquo;" );
		coCharToEntity.put(new Character( (char) 0x201A ), "&sbquo;" );
		coCharToEntity.put(new Character( (char) 0x0160 ), "&Scaron;" );
		coCharToEntity.put(new Character( (char) 0x0161 ), "&scaron;" );
		coCharToEntity.put(new Character( '?' ), "&sdot;" );
		coCharToEntity.put(new Character( (char) 0x00A7 ), "&sect;" );
		coCharToEntity.put(new Character( '?' ), "&Sigma;" );
		coCharToEntity.put(new Character( '?' ), "&sigma;" );
		coCharToEntity.put(new Character( '?' ), "&sigmaf;" );
		coCharToEntity.put(new Character( '?' ), "&sim;" );
		coCharToEntity.put(new Character( '?' ), "&spades;" );
		coCharToEntity.put(new Character( '?' ), "&sub;" );
		coCharToEntity.put(new Character( '?' ), "&sube;" );
		coCharToEntity.put(new Character( '?' ), "&sum;" );
		coCharToEntity.put(new Character( '?' ), "&sup;" );
		coCharToEntity.put(new Character( (char) 0x00B9 ), "&sup1;" );
		coCharToEntity.put(new Character( (char) 0x00B2 ), "&sup2;" );
		coCharToEntity.put(new Character( (char) 0x00B3 ), "&sup3;" );
		coCharToEntity.put(new Character( '?' ), "&supe;" );
		coCharToEntity.put(new Character( (char) 0x00DF ), "&szlig;" );
		coCharToEntity.put(new Character( '?' ), "&Tau;" );
		coCharToEntity.put(new Character( '?' ), "&tau;" );
		coCharToEntity.put(new Character( '?' ), "&there4;" );
		coCharToEntity.put(new Character( '?' ), "&Theta;" );
		coCharToEntity.put(new Character( '?' ), "&theta;" );
		coCharToEntity.put(new Character( '?' ), "&thetasym;" );
		coCharToEntity.put(new Character( '?' ), "&thinsp;" );
		coCharToEntity.put(new Character( (char) 0x00DE ), "&THORN;" );
		coCharToEntity.put(new Character( (char) 0x00FE ), "&thorn;" );
		coCharToEntity.put(new Character( (char) 0x02DC ), "&tilde;" );
		coCharToEntity.put(new Character( (char) 0x00D7 ), "&times;" );
		coCharToEntity.put(new Character( (char) 0x2122 ), "&trade;" );
		coCharToEntity.put(new Character( (char) 0x00DA ), "&Uacute;" );
		coCharToEntity.put(new Character( (char) 0x00FA ), "&uacute;" );
		coCharToEntity.put(new Character( '?' ), "&uArr;" );
		coCharToEntity.put(new Character( '?' ), "&uarr;" );
		coCharToEntity.put(new Character( (char) 0x00DB ), "&Ucirc;" );
		coCharToEntity.put(new Character( (char) 0x00FB ), "&ucirc;" );
		coCharToEntity.put(new Character( (char) 0x00D9 ), "&Ugrave;" );
		coCharToEntity.put(new Character( (char) 0x00F9 ), "&ugrave;" );
		coCharToEntity.put(new Character( (char) 0x00A8 ), "&uml;" );
		coCharToEntity.put(new Character( '?' ), "&upsih;" );
		coCharToEntity.put(new Character( '?' ), "&Upsilon;" );
		coCharToEntity.put(new Character( '?' ), "&upsilon;" );
		coCharToEntity.put(new Character( (char) 0x00DC ), "&Uuml;" );
		coCharToEntity.put(new Character( (char) 0x00FC ), "&uuml;" );
		coCharToEntity.put(new Character( '?' ), "&weierp;" );
		coCharToEntity.put(new Character( '?' ), "&Xi;" );
		coCharToEntity.put(new Character( '?' ), "&xi;" );
		coCharToEntity.put(new Character( (char) 0x00DD ), "&Yacute;" );
		coCharToEntity.put(new Character( (char) 0x00FD ), "&yacute;" );
		coCharToEntity.put(new Character( (char) 0x00A5 ), "&yen;" );
		coCharToEntity.put(new Character( (char) 0x0178 ), "&Yuml;" );
		coCharToEntity.put(new Character( (char) 0x00FF ), "&yuml;" );
		coCharToEntity.put(new Character( '?' ), "&Zeta;" );
		coCharToEntity.put(new Character( '?' ), "&zeta;" );
		coCharToEntity.put(new Character( (char) 0x200D ), "&zwj;" );
		coCharToEntity.put(new Character( (char) 0x200C ), "&zwnj;" );
		//	invert the map
		for( Map.Entry<Character,String> loEntry : coCharToEntity.entrySet() )
			coEntityToChar.put(loEntry.getValue(), loEntry.getKey());
		// decoding only: 0xA0 keeps its decimal reference when encoding
		coEntityToChar.put("&nbsp;", new Character( (char) 0x00A0 ));
		// create the standard colors
		coStandardColors.put("black",   Color.black);
		// Color.lightGray is (192,192,192) and Color.gray is (128,128,128).
		coStandardColors.put("silver",  Color.lightGray);
		coStandardColors.put("gray",    Color.gray);
		coStandardColors.put("white",   Color.white);
		coStandardColors.put("maroon",  new Color(0x80, 0x00, 0x00) );
		coStandardColors.put("red",     Color.red);
		coStandardColors.put("purple",  new Color(0x80, 0x00, 0x80) );
		coStandardColors.put("fuschia", Color.magenta);
		coStandardColors.put("fuchsia", Color.magenta);
		coStandardColors.put("green",   new Color(0x00, 0x80, 0x00) );
		// Color.green is (0,255,0), which is why it serves for "lime", while "green" above is
		// (0,128,0).
		coStandardColors.put("lime",    Color.green);
		coStandardColors.put("olive",   new Color(0x80, 0x80, 0x00) );
		coStandardColors.put("yellow",  Color.yellow);
		coStandardColors.put("navy",    new Color(0x00, 0x00, 0x80) );
		coStandardColors.put("blue",    Color.blue);
		coStandardColors.put("teal",    new Color(0x00, 0x80, 0x80) );
		coStandardColors.put("aqua",    Color.cyan);
	}

	/**
	 *  Private constructor: this class only holds static methods
	 */
	private HTMLToolkit() {
	}  //-- HTMLToolkit --//


	/**
	 *  Encode a string by replacing unicode characters and some specials XML entities
	 *  with their entity name, or their reference number which is the last resort.
	 *  The resulting string is safe to embed within an HTML or XML tag
	 *  (e.g. &lt;tag attribute="<i>encoded value</i>"&gt;).
	 *  The characters &amp;, &lt;, &gt;, and double quotes are always replaced by their
	 *  XML entity.
	 *
	 *  @param  pSSource        String to transform
	 *  @return                 Encoded string
	 */
	public static String encodeStringWithNamedEntities(final String pSSource) {
		// A null source throws NullPointerException here.
		final char[]	lacSource = pSSource.toCharArray();
		// first loop to check if replacement is necessary at all
		int	i = 0;
		// Falling out of the for loop means nothing needs encoding. Breaking out leaves i on the
		// first character that does, and everything before it is copied later in one run from
		// liStart = 0.
		loop: {
			for (; i < lacSource.length; i++)
				if ((lacSource[i] == '&')||(lacSource[i] == '<')||(lacSource[i] == '>')||(lacSource[i] == '\"')||(lacSource[i] >= 160))
					break loop;
			// Returns the same instance when nothing changes. The empty string always ends here,
			// which the do-while below relies on, since it reads lacSource[i] before testing the
			// bound.
			return pSSource;
		}
		// the string must be tranformed...
		final StringBuffer lSBuffer = new StringBuffer(pSSource.length()+64);
		// liStart is the first character not yet copied. Untouched runs are appended in bulk just
		// before each replacement.
		int	liStart = 0;
		// i is always a valid index on entry, so testing the bound after the first pass is enough.
		do
			// check if we need to replace the character
			if (lacSource[i] >= 160) {
				// use the named entity if available, the decimal reference otherwise
				Object loValue = coCharToEntity.get(new Character(lacSource[i]));
				// Only characters at or above 160 reach this lookup. A character with no named
				// entity falls back to its decimal value, e.g. 0x0100 gives "&#256;", while 0xE9
				// gives "&eacute;".
				if (loValue == null)
					lSBuffer.append(lacSource, liStart, i-liStart).append("&#").append((int) lacSource[i]).append(';');
				else
					lSBuffer.append(lacSource, liStart, i-liStart).append((String) loValue);
				// Moving liStart past the replaced character keeps it from being copied again with
				// the next run.
				liStart = i + 1;
			}
			else
				// check if we need to substitute the character
				switch (lacSource[i]) {
					// substitute DOUBLE QUOTE + always substitute <, >, & to protect the XML
					case '\"':
						// Only the double quote is escaped among quotes; the apostrophe is left as
						// is. The output therefore fits a double-quoted attribute value.
						lSBuffer.append(lacSource, liStart, i-liStart).append("&quot;");
						liStart = i + 1;
						break;
					// always substitute <, >, & to protect the XML syntax
					case '&':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&amp;");
						liStart = i + 1;
						break;
					case '<':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&lt;");
						liStart = i + 1;
						break;
					case '>':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&gt;");
						liStart = i + 1;
						break;
				}
		while (++i < lacSource.length);
		// copy the trailing characters and return the converted string
		return lSBuffer.append(lacSource, liStart, i-liStart).toString();
	}  //-- encodeStringWithNamedEntities --//


	/**
	 *  Encode a string by replacing unicode characters and some specials XML entities
	 *  with their decimal reference number.
	 *  The resulting string is safe to embed within an HTML or XML tag
	 *  (e.g. &lt;tag attribute="<i>encoded value</i>"&gt;).
	 *  The characters &amp;, &lt;, &gt;, and double quotes are always replaced by their
	 *  XML entity.
	 *
	 *  @param  pSSource        String to transform
	 *  @return                 Encoded string
	 */
	public static String encodeStringWithDecimalEntities(final String pSSource) {
		final char[]	lacSource = pSSource.toCharArray();
		// first loop to check if replacement is necessary at all
		int	i = 0;
		loop: {
			for (; i < lacSource.length; i++)
				if ((lacSource[i] == '&')||(lacSource[i] == '<')||(lacSource[i] == '>')||(lacSource[i] == '\"')||(lacSource[i] >= 160))
					break loop;
			return pSSource;
		}
		// the string must be tranformed...
		final StringBuffer lSBuffer = new StringBuffer(pSSource.length()+64);
		int	liStart = 0;
		do
			// check if we need to replace the character
			if (lacSource[i] >= 160) {
				// Every character at or above 160 becomes a decimal reference, e.g. 0xE9 gives
				// "&#233;" and 0xA0 gives "&#160;".
				lSBuffer.append(lacSource, liStart, i-liStart).append("&#").append((int) lacSource[i]).append(';');
				liStart = i + 1;
			}
			else
				// check if we need to substitute the character
				switch (lacSource[i]) {
					// substitute DOUBLE QUOTE + always substitute <, >, & to protect the XML
					case '\"':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&quot;");
						liStart = i + 1;
						break;
					// always substitute <, >, & to protect the XML syntax
					case '&':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&amp;");
						liStart = i + 1;
						break;
					case '<':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&lt;");
						liStart = i + 1;
						break;
					case '>':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&gt;");
						liStart = i + 1;
						break;
				}
		while (++i < lacSource.length);
		// copy the trailing characters and return the converted string
		return lSBuffer.append(lacSource, liStart, i-liStart).toString();
	}  //-- encodeStringWithDecimalEntities --//


	/**
	 *  Encode a string by replacing unicode characters and some specials XML entities
	 *  with their hexadecimal reference number.
	 *  The resulting string is safe to embed within an HTML or XML tag
	 *  (e.g. &lt;tag attribute="<i>encoded value</i>"&gt;).
	 *  The characters &amp;, &lt;, &gt;, and double quotes are always replaced by their
	 *  XML entity.
	 *
	 *  @param  pSSource        String to transform
	 *  @return                 Encoded string
	 */
	public static String encodeStringWithHexaEntities(final String pSSource) {
		final char[]	lacSource = pSSource.toCharArray();
		// first loop to check if replacement is necessary at all
		int	i = 0;
		loop: {
			for (; i < lacSource.length; i++)
				if ((lacSource[i] == '&')||(lacSource[i] == '<')||(lacSource[i] == '>')||(lacSource[i] == '\"')||(lacSource[i] >= 160))
					break loop;
			return pSSource;
		}
		// the string must be tranformed...
		final StringBuffer lSBuffer = new StringBuffer(pSSource.length()+64);
		int	liStart = 0;
		do
			// check if we need to replace the character
			if (lacSource[i] >= 160) {
				// Integer.toHexString gives lowercase digits with no padding, e.g. 0xE9 gives
				// "&#xe9;" and 0x20AC gives "&#x20ac;".
				lSBuffer.append(lacSource, liStart, i-liStart).append("&#x").append(Integer.toHexString(lacSource[i])).append(';');
				liStart = i + 1;
			}
			else
				// check if we need to substitute the character
				switch (lacSource[i]) {
					// substitute DOUBLE QUOTE + always substitute <, >, & to protect the XML
					case '\"':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&quot;");
						liStart = i + 1;
						break;
					// always substitute <, >, & to protect the XML syntax
					case '&':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&amp;");
						liStart = i + 1;
						break;
					case '<':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&lt;");
						liStart = i + 1;
						break;
					case '>':
						lSBuffer.append(lacSource, liStart, i-liStart).append("&gt;");
						liStart = i + 1;
						break;
				}
		while (++i < lacSource.length);
		// copy the trailing characters and return the converted string
		return lSBuffer.append(lacSource, liStart, i-liStart).toString();
	}  //-- encodeStringWithHexaEntities --//


	/**
	 *  Strip a string from its HTML tags and characters encoding.
	 *
	 *  @param  pSSource        String to transform
	 *  @return                 Cleaned string
	 */
	public static String decodeStripString(final String pSSource) {
		// Unlike decodeString, this also removes every tag from '<' to the next '>'. Entities are
		// decoded the same way.
		final char[]	lacSource = pSSource.toCharArray();
		// check if a transformation is needed
		int	i = 0;
		loop: {
			for (; i < lacSource.length; i++)
				if (lacSource[i] == '&' || lacSource[i] == '<')
					break loop;
			// no tag nor entity found: return the input source
			return pSSource;
		}
		// the string must be tranformed...
		final StringBuffer lSBuffer = new StringBuffer(pSSource.length());
		// liStart is the first character not yet copied. Both tags and entities flush the pending
		// run before being handled.
		int	liStart = 0;
		do
			// check if we need to strip a tag
			if (lacSource[i] == '<') {
				// copy all that was found prior
				lSBuffer.append(lacSource, liStart, i-liStart);
				do {
					// A '<' with no closing '>' discards the rest of the input. Only the text
					// decoded so far is returned.
					if (++i>=lacSource.length) return lSBuffer.toString();
				}
				while (lacSource[i] != '>');
				// Resume copying after the '>', so the whole tag is dropped.
				liStart = i + 1;
			}
		  // check if we need to interpret an entity
			else
				if (lacSource[i] == '&') {
					// look for the end of the entity; an unterminated one is kept as is
					int liEntity = i;
					// Everything between the '&' and the next ';' is taken as the entity, even
					// spaces or other markup, so "a & b; c" treats "& b;" as an entity name. That
					// unknown name then becomes '?'.
					do {
						// An '&' with no ';' after it ends decoding: the '&' and the rest of the
						// input are copied literally, including the text already scanned.
						if (++i>=lacSource.length) return lSBuffer.append(lacSource, liStart, lacSource.length-liStart).toString();
					}
					while (lacSource[i] != ';');
					// we have three variants: decimal entity, hexadecimal entity and name entity
					int liCode = 0;
					// numeric entity
					if (lacSource[liEntity+1] == '#') {
						// hexadecimal digits
						if (lacSource[liEntity+2] == 'x' || lacSource[liEntity+2] == 'X')
							for (int j=liEntity+3; j < i; j++)
								if (lacSource[j] >= '0' && lacSource[j] <= '9')
									liCode = liCode * 16 + (lacSource[j] - '0');
								else if (lacSource[j] >= 'a' && lacSource[j] <= 'f')
									liCode = liCode * 16 + (lacSource[j] - 'a') + 10;
								else
									liCode = liCode * 16 + (lacSource[j] - 'A') + 10;
						// decimal digits
						else
							for (int j=liEntity+2; j < i; j++)
								liCode = liCode * 10 + (lacSource[j] - '0');
						// Hexadecimal takes 'x' or 'X'. Digits are not checked: any non-digit
						// after "&#x" is treated as an uppercase hex letter. For example "&#x41;"
						// gives 4*16+1 = 65 and "&#65;" also gives 65, both 'A'.
						lSBuffer.append(lacSource, liStart, liEntity-liStart);
						if (Character.isSupplementaryCodePoint(liCode))
							lSBuffer.appendCodePoint(liCode);
						else
							lSBuffer.append((char) liCode);
					}
					// entity by name
					else {
						// The lookup key keeps the leading '&' and the trailing ';' because the
						// table stores names in that form. Names are case-sensitive, so "&Eacute;"
						// and "&eacute;" are different keys.
						Object loValue = coEntityToChar.get(new String(lacSource, liEntity, i-liEntity+1));
						// An unknown entity name becomes a single '?'.
						if (loValue != null)
							lSBuffer.append(lacSource, liStart, liEntity-liStart).append(((Character) loValue).charValue());
						// use this should the entity not be in the database...
						else
							lSBuffer.append(lacSource, liStart, liEntity-liStart).append('?');
					}
					// Resume copying after the ';', so the raw entity text is never copied.
					liStart = i + 1;
				}
		while (++i < lacSource.length);
		// copy the trailing characters and return the converted string
		return lSBuffer.append(lacSource, liStart, i-liStart).toString();
	}  //-- decodeStripString --//


	/**
	 *  Decode the character entities of a string.
	 *
	 *  @param  pSSource        String to transform
	 *  @return                 Decoded string
	 */
	public static String decodeString(final String pSSource) {
	  // Only '&' triggers decoding here; '<' and '>' are copied unchanged.
	  final char[]	lacSource = pSSource.toCharArray();
	  // check if a transformation is needed
		int	i = 0;
		loop: {
		  for (; i < lacSource.length; i++)
		    if (lacSource[i] == '&')
		      break loop;
		  // no entity found: return the input source
		  return pSSource;
		}
		// the string must be tranformed...
		final StringBuffer lSBuffer = new StringBuffer(pSSource.length());
		int liStart = 0;
		do
		  // check if we need to interpret an entity
		  if (lacSource[i] == '&') {
		    // look for the end of the entity; an unterminated one is kept as is
		    int liEntity = i;
		    do {
		      if (++i>=lacSource.length) return lSBuffer.append(lacSource, liStart, lacSource.length-liStart).toString();
		    }
		    while (lacSource[i] != ';');
		    // we have three variants: decimal entity, hexadecimal entity and name entity
		    int liCode = 0;
		    // numeric entity
		    if (lacSource[liEntity+1] == '#') {
		      // hexadecimal digits
		      if (lacSource[liEntity+2] == 'x' || lacSource[liEntity+2] == 'X')
		        for (int j=liEntity+3; j < i; j++)
		          if (lacSource[j] >= '0' && lacSource[j] <= '9')
		            liCode = liCode * 16 + (lacSource[j] - '0');
		          else if (lacSource[j] >= 'a' && lacSource[j] <= 'f')
		            liCode = liCode * 16 + (lacSource[j] - 'a') + 10;
		          else
		            liCode = liCode * 16 + (lacSource[j] - 'A') + 10;
		      // decimal digits
		      else
		        for (int j=liEntity+2; j < i; j++)
		          liCode = liCode * 10 + (lacSource[j] - '0');
		      // Hexadecimal takes 'x' or 'X' and digits are not checked. For example "&#xe9;"
		      // gives 14*16+9 = 233 and "&#233;" also gives 233.
		      lSBuffer.append(lacSource, liStart, liEntity-liStart);
		      if (Character.isSupplementaryCodePoint(liCode))
		        lSBuffer.appendCodePoint(liCode);
		      else
		        lSBuffer.append((char) liCode);
		    }
		    // entity by name
		    else {
		      // The lookup key keeps the leading '&' and the trailing ';' because the table stores
		      // names in that form. Names are case-sensitive.
		      Object loValue = coEntityToChar.get(new String(lacSource, liEntity, i-liEntity+1));
		      if (loValue != null)
		        lSBuffer.append(lacSource, liStart, liEntity-liStart).append(((Character) loValue).charValue());
		      // use this should the entity not be in the database...
		      else
		        lSBuffer.append(lacSource, liStart, liEntity-liStart).append('?');
		    }
		    // Resume copying after the ';', so the raw entity text is never copied.
		    liStart = i + 1;
		  }
		while (++i < lacSource.length);
		// copy the trailing characters and return the converted string
		return lSBuffer.append(lacSource, liStart, i-liStart).toString();
	}  //-- decodeString --//


	/**
	 *  Transform an HTML color into an instance of <code>Color</code>.  This can also be used to interpret simple
	 *  names.
	 *
	 *  @param   pSColor     Color
	 *  @throws  ParseException      Illegal color syntax
	 *  @return                 Color object
	 */
	public static Color decodeHTMLColor(final String pSColor) throws ParseException
	{
		// A "#" value must be 4, 5, 7 or 9 characters long; any other length throws
		// ParseException. Bad hex digits surface as NumberFormatException from Integer.parseInt,
		// not as ParseException.
		if (pSColor.startsWith("#"))
			if (pSColor.length() == 4) {
				// Each short-form digit is doubled, e.g. "#abc" gives "aa", "bb", "cc", that is
				// 170, 187, 204.
				final String lSRed   = pSColor.substring(1, 2);
				final String lSGreen = pSColor.substring(2, 3);
				final String lSBlue  = pSColor.substring(3);
				return new Color(Integer.parseInt(lSRed+lSRed, 16), Integer.parseInt(lSGreen+lSGreen, 16), Integer.parseInt(lSBlue+lSBlue, 16));
			}
			else if (pSColor.length() == 5) {
				// the color with alpha is built through reflection
				final String lSRed   = pSColor.substring(1, 2);
				final String lSGreen = pSColor.substring(2, 3);
				final String lSBlue  = pSColor.substring(3, 4);
				final String lSAlpha = pSColor.substring(4);
				try {
					// The four-int Color constructor is looked up by reflection. Every reflection
					// failure is reported as ParseException at offset 0.
					return Color.class.getConstructor(new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE} ).newInstance(new Object[]{Integer.valueOf(lSRed+lSRed, 16), Integer.valueOf(lSGreen+lSGreen, 16), Integer.valueOf(lSBlue+lSBlue, 16), Integer.valueOf(lSAlpha+lSAlpha, 16)});
				}
				catch( NoSuchMethodException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( IllegalAccessException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( InvocationTargetException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( InstantiationException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
			}
			else if (pSColor.length() == 7)
				return new Color(
					Integer.parseInt(pSColor.substring(1, 3), 16), Integer.parseInt(pSColor.substring(3, 5), 16), Integer.parseInt(pSColor.substring(5), 16)
				);
			else if (pSColor.length() == 9) {
				// the color with alpha is built through reflection
				try {
					// Layout is #rrggbbaa with alpha last, e.g. "#ff000080" gives opaque-red
					// components with alpha 128.
					return Color.class.getConstructor(new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE} ).newInstance(new Object[]{Integer.valueOf(pSColor.substring(1, 3), 16), Integer.valueOf(pSColor.substring(3, 5), 16), Integer.valueOf(pSColor.substring(5, 7), 16), Integer.valueOf(pSColor.substring(7), 16)});
				}
				catch( NoSuchMethodException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( IllegalAccessException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( InvocationTargetException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
				catch( InstantiationException leNotFound ) { throw new ParseException("Illegal string syntax", 0); }
		}
		else throw new ParseException("Illegal string length", 0);
		else if (pSColor.startsWith("rgb(")) {
			// The "rgb(" prefix is case-sensitive and must come first, with no leading space.
			// Everything after it must split into exactly three comma-separated parts.
			final String[] laSDigits = pSColor.substring(4).split(",");
			if (laSDigits.length != 3)
				throw new ParseException("Syntax error", 4);
			else if (!laSDigits[2].endsWith(")"))
				throw new ParseException("Syntax error", 4+laSDigits[0].length()+laSDigits[1].length()+laSDigits[2].length());
			laSDigits[0] = laSDigits[0].trim();
			laSDigits[1] = laSDigits[1].trim();
			// Drop the closing ')' before trimming, so "rgb(1, 2, 3 )" still yields 3.
			laSDigits[2] = laSDigits[2].substring(0, laSDigits[2].length()-1).trim();
			final int[]	laiComponents = new int[3];
			for (int i=0; i<3; i++) {
				// Percentages scale to 0..255 and truncate, e.g. "50%" gives 127 and "120%" gives
				// 306, clamped to 255. Plain values are clamped too, e.g. "300" gives 255 and "-5"
				// gives 0. Non-numeric text throws NumberFormatException.
				if (laSDigits[i].endsWith("%"))
					laiComponents[i] = Math.max(0, Math.min(255, (int) (255*(Double.parseDouble(laSDigits[i].substring(0, laSDigits[i].length()-1))/100))));
				else
					laiComponents[i] = Math.max(0, Math.min(255, Integer.parseInt(laSDigits[i])));
			}
			return new Color(laiComponents[0], laiComponents[1], laiComponents[2]);
		}
		else {
			// check if it is a standard color
			final Color loColor = coStandardColors.get(pSColor.toLowerCase());
			if (loColor == null)
				throw new ParseException("Syntax error", 0);
			else
				return loColor;
		}
	}  //-- decodeHTMLColor --//


	/**
	 *  Transform a <code>Color</code> into an HTML hexadecimal encoded string to specify an RGB.  Those strings do not include
	 *  any "named" color such as "black", "red", ...
	 *
	 *  @param   poColor     Color
	 *  @return                 HTML hexadecimal RGB string
	 */
	public static String encodeHTMLHexaColor(final Color poColor)
	{
		// For 0..255, toHexString gives one or two digits, so padding one digit is enough, e.g.
		// Color(10,255,0) gives "#0aff00". Alpha is dropped. The 7-character result parses back
		// through decodeHTMLColor.
		final String lSRed   = Integer.toHexString(poColor.getRed());
		final String lSGreen = Integer.toHexString(poColor.getGreen());
		final String lSBlue  = Integer.toHexString(poColor.getBlue());
		// format the hexadecimal string: #rrggbb
		return new StringBuilder("#")
			.append((lSRed.length()==1)   ? "0"+lSRed   : lSRed)
			.append((lSGreen.length()==1) ? "0"+lSGreen : lSGreen)
			.append((lSBlue.length()==1)  ? "0"+lSBlue  : lSBlue).toString();
	}  //-- encodeHTMLHexaColor --//


	/**
	 *  Transform a <code>Color</code> into a CSS string of the form "rgb(r, g, b)".
	 *
	 *  @param   poColor     Color
	 *  @return                 CSS RGB string
	 */
	public static String encodeCSSColor(final Color poColor)
	{
		// Alpha is dropped, e.g. "rgb(10, 255, 0)". decodeHTMLColor trims each part, so the spaces
		// after the commas still parse back.
		return new StringBuilder("rgb("+poColor.getRed())
			.append(", ").append(poColor.getGreen())
			.append(", ").append(poColor.getBlue()).append(")").toString();
	}  //-- encodeCSSColor --//


}  //-- HTMLToolkit --//
