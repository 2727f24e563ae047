/*
 * Lucene counterpart of SolrFieldWriter. It adds the descriptor's Field to a Document as it is,
 * then adds a SortedDocValuesField that holds the lowercased term under SORT_PREFIX plus the field
 * name. Finally it reports the field name back to the descriptor. Doc values give each document a
 * per-field sortable value, so ordering on the companion field ignores case. SORT_PREFIX is
 * computed once at class load with the same seven-mask character transform as SolrFieldWriter, but
 * with different masks.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.util.BytesRef;

final class SortedFieldWriter implements FieldWriter {
    final Document document;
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
                    mask = 208;
                    break;
                case 1:
                    mask = 219;
                    break;
                case 2:
                    mask = 188;
                    break;
                case 3:
                    mask = 149;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 230;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (159 ^ mask));
            index++;
            decodeNext = false;
        }
        SORT_PREFIX = new String(chars).intern();
    }

    SortedFieldWriter(Document document) {
        this.document = document;
    }
    
    @Override public void addField(FieldDescriptor<?> field, String term, String highlightTerm) {
        Field textField = field.createField(term, highlightTerm);
        document.add(textField);
        // Lucene accepts one sorted doc value per field name per document, so each descriptor
        // should be written at most once into a given document. The term is lowercased with the
        // default locale, matching the Solr writer.
        SortedDocValuesField sdvf = new SortedDocValuesField(SORT_PREFIX + textField.name(), new BytesRef(term.toLowerCase()));
        document.add(sdvf);
        field.recordFieldName(textField.name());
    }
}
