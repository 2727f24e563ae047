/*
 * Writes one field value into a Solr input document twice: once under the name of the descriptor's
 * field, and once, lowercased, under that name with SORT_PREFIX in front. The descriptor builds a
 * Lucene Field only to supply the name, and is then told that name through recordFieldName.
 * SORT_PREFIX is computed once at class load by transforming each character of a literal with one
 * of seven masks, picked by index modulo 7.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

final class SolrFieldWriter implements FieldWriter {
    final SolrInputDocument document;
    private static final String SORT_PREFIX;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // a string of at most one character is decoded before the length is checked
        boolean decodeNext = length <= 1;
        while (decodeNext || index < length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 251;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 174;
                    break;
                case 3:
                    mask = 206;
                    break;
                case 4:
                    mask = 253;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (173 ^ mask));
            index++;
            decodeNext = false;
        }
        SORT_PREFIX = new String(chars).intern();
    }

    SolrFieldWriter(SolrInputDocument document) {
        this.document = document;
    }
    
    @Override public void addField(FieldDescriptor<?> field, String term, String highlightTerm) {
        Field textField = field.createField(term, highlightTerm);
        // The first copy keeps its case and the second is lowercased. For example, term "Apple" on
        // field "title" stores "Apple" under "title" and "apple" under the prefixed name.
        document.addField(textField.name(), term);
        // toLowerCase with no locale uses the JVM default locale, so the lowercased copy can
        // differ between environments.
        document.addField(SORT_PREFIX + textField.name(), term.toLowerCase());
        // The name recorded is the descriptor's own field name, not the prefixed one.
        field.recordFieldName(textField.name());
    }
}
