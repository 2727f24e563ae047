/*
 * Extends HtmlTable so that its label gets a fixed suffix, which a character-level XOR routine
 * computes once when the class loads. Both constructors pass rows, mappers and the resource bundle
 * straight to the superclass, and the shorter one supplies an empty timezone id.
 */
package com.lorlator.view.component.table;

import java.util.List;
import java.util.ResourceBundle;

public class BundledTable<T> extends HtmlTable<T> {

    /**
     * Set during static initialisation, before any instance exists, so getLabel never sees it
     * unset.
     */
    private static final String suffix = decode("");

    public BundledTable(List<T> rows, List<DynamicAttributeMapper<T>> dynamicMappers, ResourceBundle props) {
        this(rows, dynamicMappers, props, "");
    }

    public BundledTable(List<T> rows, List<DynamicAttributeMapper<T>> dynamicMappers, ResourceBundle props, String timezoneId) {
        super(rows, dynamicMappers, props, timezoneId);
    }

    // XORs each character with a position-dependent key; the first character is always processed
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 221;
                    break;
                case 2:
                    key = 217;
                    break;
                case 3:
                    key = 29;
                    break;
                case 4:
                    key = 45;
                    break;
                case 5:
                    key = 227;
                    break;
                default:
                    key = 89;
                    break;
            }
            // The key cycles every seven positions, and each character is XORed with 122 combined
            // with that key.
            chars[i] = (char) (chars[i] ^ (122 ^ key));
            i++;
        } while (i < chars.length);
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    @Override
    protected String getLabel() {
        // The superclass label comes first, with the suffix appended after it.
        return super.getLabel() + suffix;
    }
}
