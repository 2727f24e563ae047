/*
 * Writes one field value into a Lucene Document twice. The first copy is the Field built by the
 * descriptor. The second is a sorted doc-values field holding the lowercased value under a
 * prefixed name. The final field name is then reported back to the descriptor.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.util.BytesRef;

final class LuceneFieldWriter implements FieldWriter {

    /**
     * Every addField call appends to this document, the one given to the constructor.
     */
    final Document document;

    LuceneFieldWriter(Document document) {
        this.document = document;
    }

    /**
     * The prefix for docValues fields
     */
    private static final String prefix;

    static {
        // each char is XOR-ed with a mask that depends on its position
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 0x15;
                    break;
                case 1:
                    mask = 0x8B;
                    break;
                case 2:
                    mask = 0xD1;
                    break;
                case 3:
                    mask = 0x31;
                    break;
                case 4:
                    mask = 0x3A;
                    break;
                case 5:
                    mask = 0x95;
                    break;
                default:
                    mask = 0x76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (0x55 ^ mask));
            i++;
        } while (i < chars.length);
        prefix = new String(chars).intern();
    }

    public void addField(FieldDescriptor<?> field, String value, String fieldName) {
        // The descriptor builds the Field, and the later steps key on fd.name() rather than on the
        // fieldName argument.
        Field fd = field.createField(value, fieldName);
        document.add(fd);

        // The value is lowercased in the default locale, e.g. "Blue" is stored as "blue", so
        // sorting on the prefixed field ignores case.
        document.add(new SortedDocValuesField(prefix + fd.name(), new BytesRef(value.toLowerCase())));

        // The name is recorded only after both fields have been added to the document.
        field.recordFieldName(fd.name());

    }

}
