/*
 * Writes one indexed value onto a Lucene document. It adds the field the descriptor creates and a
 * lowercased sort copy stored as doc values under a prefixed name. It then reports the created
 * field name back to the descriptor.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.util.BytesRef;

final class LuceneFieldWriter implements FieldWriter {
    private static final String sortFieldPrefix;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // each character is XOR-ed with the seed and a key that repeats every seven characters
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 197;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 160;
                    break;
                case 3:
                    key = 168;
                    break;
                case 4:
                    key = 78;
                    break;
                case 5:
                    key = 94;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (23 ^ key));
            i++;
        } while (i < chars.length);
        // Computed once per class load and shared by every writer instance.
        sortFieldPrefix = new String(chars).intern();
    }

    final Document document;

    LuceneFieldWriter(final Document document) {
        this.document = document;
    }

    @Override
    public void addField(FieldDescriptor<?> fieldDef, String value, String caseSensitiveValue) {
        // The descriptor decides the field's name, type and which of the two values it stores.
        Field field = fieldDef.createField(value, caseSensitiveValue);
        document.add(field);
        // The sort key comes from value, never from caseSensitiveValue, and is lowercased with the
        // default locale, so "Beta" sorts after "alpha". Lucene allows only one
        // SortedDocValuesField per name in a document, so a field name may be written only once
        // per document. A null value throws here, after the main field has already been added.
        document.add(new SortedDocValuesField(sortFieldPrefix + field.name(), new BytesRef(value.toLowerCase())));
        // Recording happens only after both adds succeed.
        fieldDef.recordFieldName(field.name());
    }
}
