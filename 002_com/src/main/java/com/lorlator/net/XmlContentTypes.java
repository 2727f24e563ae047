/*
 * Holds XML media-type constants and turns a Guava MediaType into a javax.mail ContentType by
 * reparsing its string form. The static block builds the message attached when that parse fails.
 */
package com.lorlator.net;

import com.google.common.net.MediaType;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public final class XmlContentTypes {

    /**
     * Throws so this constant holder cannot be instantiated, even through reflection.
     */
    private XmlContentTypes() {
        throw new AssertionError();
    }

    /**
     * withoutParameters strips the charset, so the constant is plain application/xml.
     */
    public static final MediaType XML_UTF8 = MediaType.APPLICATION_XML_UTF_8.withoutParameters();
    

    /**
     * Converts a Guava media type into a javax.mail content type.
     * 
     * @param mediaType
     *            the media type to convert
     * @return the parsed content type
     */
    public static ContentType toContentType(final MediaType mediaType) {
        try {
            return new ContentType(mediaType.toString());
        } catch (final ParseException e) {
            // The ParseException is rethrown as ContentTypeException carrying errorMessage and the
            // original exception as cause.
            throw new ContentTypeException(errorMessage, e);
        }
    }


    private static final String errorMessage;

    static {
        final char[] ss = "".toCharArray();

        // XOR-decodes the message text with a rotating key
        int index = 0;
        do {
            final int key;
            // The key is chosen by index modulo 7, so the key sequence repeats every seven
            // characters.
            switch (index % 7) {
                case 0:
                    key = 176;
                    break;
                case 1:
                    key = 249;
                    break;
                case 2:
                    key = 219;
                    break;
                case 3:
                    key = 193;
                    break;
                case 4:
                    key = 218;
                    break;
                case 5:
                    key = 10;
                    break;
                default:
                    key = 234;
                    break;
            }
            // The mask applied is 19 XOR key, so index 0 uses 19 ^ 176 and index 7 reuses the same
            // mask.
            ss[index] = (char) (ss[index] ^ (19 ^ key));
            index++;
        } while (index < ss.length);
        // Interning makes this message share one instance with any equal interned string.
        errorMessage = new String(ss).intern();
    }

}
