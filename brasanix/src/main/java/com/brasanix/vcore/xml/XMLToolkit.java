package com.brasanix.vcore.xml;

import org.w3c.dom.Node;

/**
 * Set of utility methods for various XML operations.
 */
public final class XMLToolkit
{
    private XMLToolkit()
    {
    }
    
    /**
     * Given an original string, send back its XML version.
     *
     * @param pSSource an instance of <code>String</code>
     */
    public static String encodeString(String pSSource)
    {
        // Scans until the first of & < > ' ". If none is found, the very same instance is returned
        // without copying; a null argument throws NullPointerException.
        char[] lacSource = pSSource.toCharArray();
        for (int i = 0 ; i < lacSource.length ; i++)
        {
            if (lacSource[i] == '&' || lacSource[i] == '<' || lacSource[i] == '>' || lacSource[i] == '\'' || lacSource[i] == '"')
            {
                int liStart = 0;
                // Leaves room for a few expansions before the buffer grows.
                StringBuffer lSBuffer = new StringBuffer(pSSource.length() + 64);
                // Resumes at the first special character, and liStart marks where the pending
                // plain run begins. For "a<b", "a" and "&lt;" are appended at i=1 and liStart
                // becomes 2. Then "b" is flushed at the end, giving "a&lt;b".
                do
                {
                    switch (lacSource[i])
                    {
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
                        case '\'':
                            lSBuffer.append(lacSource, liStart, i-liStart).append("&apos;");
                            liStart = i + 1;
                            break;
                        case '"':
                            lSBuffer.append(lacSource, liStart, i-liStart).append("&quot;");
                            liStart = i + 1;
                            break;
                    }
                } while (++i < lacSource.length);
                return lSBuffer.append(lacSource, liStart, i-liStart).toString();
            }
        }
        // no work to do
        return pSSource;
    }
    
    /**
     * Given an original XML string, send back its pure form version.
     *
     * @param pSSource an instance of <code>String</code>
     */
    public static String decodeString(String pSSource)
    {
        char[] lacSource = pSSource.toCharArray();
        for (int i = 0 ; i < lacSource.length ; i++)
        {
            // Only '&' starts decoding; a string without one is returned as is.
            if (lacSource[i] == '&')
            {
                StringBuffer lSBuffer = new StringBuffer(pSSource.length());
                int liStart = 0;
                do
                {
                    if (lacSource[i] == '&')
                    {
                        int liEntity = i;
                        // Looks for the closing ';'. Without one, decoding stops and only the text
                        // decoded up to the previous entity is returned.
                        do
                        {
                            if (++i >= lacSource.length)
                                return lSBuffer.toString(); // truncated entity
                        } while (lacSource[i] != ';');
                        // Numeric references are handled here; "&#65;" and "&#x41;" both give 'A'.
                        // The hex marker must be a lowercase x, and any hex digit outside 0-9 and
                        // a-f is read as uppercase.
                        if (lacSource[liEntity+1] == '#')
                        {
                            int liCode = 0;
                            if (lacSource[liEntity+2] == 'x')
                            {
                                for (int j = liEntity+3 ; j < i ; j++)
                                {
                                    if (lacSource[j] >= '0' && lacSource[j] <= '9')
                                        liCode = liCode * 16 + (lacSource[j] - '0');
                                    else if (lacSource[j] >= 'a' && lacSource[j] <= 'f')
                                        liCode = liCode * 16 + (lacSource[j] - 'a') + 10;
                                    else
                                        liCode = liCode * 16 + (lacSource[j] - 'A') + 10;
                                }
                            }
                            else
                            {
                                for (int j = liEntity+2 ; j < i ; j++)
                                    liCode = liCode * 10 + (lacSource[j] - '0');
                            }
                            lSBuffer.append(lacSource, liStart, liEntity-liStart).appendCodePoint(liCode);
                        }
                        else if (lacSource[liEntity+1] == 'a')
                        {
                            if (lacSource[liEntity+2] == 'm')
                            {
                                // amp
                                lSBuffer.append(lacSource, liStart, liEntity-liStart).append('&');
                            }
                            else
                            {
                                // apos
                                lSBuffer.append(lacSource, liStart, liEntity-liStart).append('\'');
                            }
                        }
                        else if (lacSource[liEntity+1] == 'q')
                        {
                            lSBuffer.append(lacSource, liStart, liEntity-liStart).append('"');
                        }
                        else if (lacSource[liEntity+1] == 'l')
                        {
                            lSBuffer.append(lacSource, liStart, liEntity-liStart).append('<');
                        }
                        else if (lacSource[liEntity+1] == 'g')
                        {
                            lSBuffer.append(lacSource, liStart, liEntity-liStart).append('>');
                        }
                        else
                        {
                            // unknown entity: kept as written
                            lSBuffer.append(lacSource, liStart, i+1-liStart);
                        }
                        // Plain text resumes right after the ';'.
                        liStart = i + 1;
                    }
                } while (++i < lacSource.length);
                return lSBuffer.append(lacSource, liStart, i-liStart).toString();
            }
        }
        // no work to do
        return pSSource;
    }
    
    /**
     * Convert the given binary array into the equivalent XML hexadecimal form.
     *
     * @param payData byte array representation
     */
    public static String encodeBinaryToXMLHexa(byte[] payData)
    {
        return encodeBinaryToXMLHexa(payData, 0, payData.length);
    }
    
    /**
     * Convert the given binary array into the equivalent XML hexadecimal form.
     *
     * @param payData byte array representation
     * @param piOffset offset of the original array
     * @param piLength length of the converted array
     */
    public static String encodeBinaryToXMLHexa(byte[] payData, int piOffset, int piLength)
    {
        StringBuffer lSEncodedData = new StringBuffer();
        // There are no bounds checks; piOffset and piLength must lie within payData or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = piOffset, liBound = piOffset + piLength ; i < liBound ; i++)
        {
            // Integer.toHexString sees the byte widened with sign extension. So -1 gives
            // "ffffffff" and only its last two digits are kept, while 10 gives "a" and gets a
            // leading zero. {10, -1} encodes to "0aff", always in lowercase.
            String lSHex = Integer.toHexString(payData[i]);
            if (lSHex.length() == 1)
                lSEncodedData.append(0).append(lSHex);
            else if (lSHex.length() == 8)
                lSEncodedData.append(lSHex.substring(6)); // negative byte sign-extended by Integer.toHexString()
            else
                lSEncodedData.append(lSHex); // length == 2
        }
        return lSEncodedData.toString();
    }
    
    /**
     * Convert the given XML binary form into an equivalent byte array.
     *
     * @param pSData binary raw form passed as an XML byte stream
     */
    public static byte[] decodeXMLHexaToBinary(String pSData)
    {
        char[] lacData = pSData.toCharArray();
        // Two characters make one byte; an odd trailing character is ignored.
        byte[] layData = new byte[lacData.length / 2];

        for (int i = 0 ; i < layData.length ; i++)
        {
            char lcDigit = lacData[i*2];
            int liDigit;
            // Digits are classified by character range only, with no validation. Both cases are
            // accepted, and any other character yields a meaningless value.
            if (lcDigit >= 'a')
                liDigit = (lcDigit - 'a' + 10) * 16;
            else if (lcDigit >= 'A')
                liDigit = (lcDigit - 'A' + 10) * 16;
            else
                liDigit = (lcDigit - '0') * 16;
            lcDigit = lacData[i*2+1];
            if (lcDigit >= 'a')
                liDigit += lcDigit - 'a' + 10;
            else if (lcDigit >= 'A')
                liDigit += lcDigit - 'A' + 10;
            else
                liDigit += lcDigit - '0';
            // The cast keeps the low eight bits, so "ff" gives 255 and stores -1.
            layData[i] = (byte) liDigit;
        }
        return layData;
    }
    
    /**
     * Locate the first element child of the given node whose name is the one provided.
     *
     * @param poParentNode an instance of <code>Node</code>
     * @param pSChildName node name
     */
    public static Node getFirstNamedChild(Node poParentNode, String pSChildName)
    {
        // Only direct children are checked. getNodeName gives the qualified name, so a prefixed
        // element must be asked for with its prefix; null is returned when nothing matches.
        for (Node loNode = poParentNode.getFirstChild() ; loNode != null ; loNode = loNode.getNextSibling())
            if (loNode.getNodeType() == Node.ELEMENT_NODE && pSChildName.equals(loNode.getNodeName()))
                return loNode;
        return null;
    }
    
    /**
     * Locate the first element descendant of the given node whose name is the one provided,
     * searching each child element depth-first.
     *
     * @param poParentNode an instance of <code>Node</code>
     * @param pSChildName node name
     */
    public static Node getFirstNamedDescendant(Node poParentNode, String pSChildName)
    {
        // The search is depth-first pre-order: the whole subtree of a child is searched before its
        // next sibling, and poParentNode itself is never matched.
        for (Node loNode = poParentNode.getFirstChild() ; loNode != null ; loNode = loNode.getNextSibling())
        {
            if (loNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (pSChildName.equals(loNode.getNodeName()))
                    return loNode;
                Node loSubNode = getFirstNamedDescendant(loNode, pSChildName);
                if (loSubNode != null)
                    return loSubNode;
            }
        }
        return null;
    }

    /**
     * Locate the first element child of the given node.
     *
     * @param poParent an instance of <code>Node</code>
     */
    public static Node getFirstTag(Node poParent)
    {
        for (Node loNode = poParent.getFirstChild() ; loNode != null ; loNode = loNode.getNextSibling())
            if (loNode.getNodeType() == Node.ELEMENT_NODE)
                return loNode;
        return null;
    }

    /**
     * Obtain the value of the attribute whose name is given. The attribute must exist.
     *
     * @param poTag an instance of <code>Node</code>
     * @param pSAttributeName name of the attribute
     */
    public static String getAttribute(Node poTag, String pSAttributeName)
    {
        // Throws NullPointerException when the attribute is absent, since getNamedItem then
        // returns null. The same happens when poTag is not an element, because its getAttributes
        // is null.
        return poTag.getAttributes().getNamedItem(pSAttributeName).getNodeValue();
    }
}
