/*
 * Query filter that, when applied to a SearchIndex, asks it to reindex the TRANSCRIPT index type
 * for the values held by its converter. toString prefixes the converter's text with a constant
 * that is restored once, when the class loads, by the private decode method. decode turns each
 * character back with XOR against a key that repeats every seven positions.
 */
package com.lorlator.core.index.field2;

import com.lorlator.appl.index.SearchIndex;
import com.lorlator.core.index.IndexType;
import com.lorlator.hierarchy.CollectionConverter;

public class TranscriptField extends QueryFilter {

    private static final String PREFIX = decode("");

    /**
     * The filter's only state; it is passed unchanged to reindex and printed by toString.
     */
    private CollectionConverter<String> value;

    public TranscriptField(final CollectionConverter<String> nam) {
        this.value = nam;
    }

    @Override
    public void applyTo(final SearchIndex session) {
        session.reindex(IndexType.TRANSCRIPT, null, this.value, true);
    }

    @Override
    public String toString() {
        // Concatenation calls the converter's toString, so a null converter prints as "null".
        return PREFIX + this.value + "";
    }

    // Restores an encoded string constant; the first character is always processed.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            final int mask;
            // The mask is chosen by position modulo 7, so the key repeats every seven characters.
            switch (i % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 140;
                    break;
                case 3:
                    mask = 187;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 177;
                    break;
            }
            // Each character is XORed with 38 combined with that mask; XOR undoes itself, so the
            // same step both encodes and restores.
            chars[i] = (char) (chars[i] ^ (38 ^ mask));
            i++;
        } while (i < chars.length);
        // Interning returns the shared canonical instance of the restored text.
        return new String(chars).intern();
    }
}
