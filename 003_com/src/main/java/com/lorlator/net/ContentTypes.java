/*
 * Holds shared media types and converts Guava MediaType values into JavaMail ContentType objects,
 * rethrowing parse failures as ContentTypeException.
 */
package com.lorlator.net;

import com.google.common.net.MediaType;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

public final class ContentTypes {
    // Per-position XOR mask for the stored strings of this class.
    private static final int[] MASK = {181, 189, 215, 106, 221, 105, 252};

    public static final MediaType XML_UTF_8 = MediaType.APPLICATION_XML_UTF_8
            .withoutParameters();
    private static final String errorMessage = decode("");

    /**
     * Rejects instantiation, including through reflection.
     */
    private ContentTypes() {
        throw new AssertionError();
    }

    /**
     * Each char is XORed with 209 XOR MASK[i % 7], so the mask repeats every seven characters, and
     * the result is interned.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ (209 ^ MASK[i % 7]));
        }
        return new String(chars).intern();
    }

    public static ContentType toContentType(MediaType mediaType) {
        try {
            // MediaType.toString yields the header form of type, subtype and parameters, which
            // ContentType parses.
            return new ContentType(mediaType.toString());
        } catch (ParseException e) {
            throw new ContentTypeException(errorMessage, e);
        }
    }
}
