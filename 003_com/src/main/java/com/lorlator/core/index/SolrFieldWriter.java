/*
 * Writes one field value into a SolrInputDocument twice: once under the descriptor's field name,
 * and once under a prefixed name holding the lowercased value. It then reports that name to the
 * descriptor.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

final class SolrFieldWriter implements FieldWriter {

    final SolrInputDocument document;

    SolrFieldWriter(SolrInputDocument document) {
        this.document = document;
    }

    /**
     * The prefix for the lowercase copy of each field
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
                    mask = 0x8D;
                    break;
                case 1:
                    mask = 0x84;
                    break;
                case 2:
                    mask = 0xD8;
                    break;
                case 3:
                    mask = 0x07;
                    break;
                case 4:
                    mask = 0xF1;
                    break;
                case 5:
                    mask = 0xA0;
                    break;
                default:
                    mask = 0x11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (0x6A ^ mask));
            i++;
        } while (i < chars.length);
        prefix = new String(chars).intern();
    }

    public void addField(FieldDescriptor<?> field, String value, String fieldName) {
        // The Field is built here to get its final name. The Solr document receives the raw
        // string, not the Field object.
        Field fd = field.createField(value, fieldName);
        document.addField(fd.name(), value);
        // Lowercasing uses the default locale, e.g. "Blue" is added as "blue".
        // SolrInputDocument.addField appends, so repeated calls for one name leave several values.
        document.addField(prefix + fd.name(), value.toLowerCase());
        // The recorded name is fd.name(), the same key both adds used.
        field.recordFieldName(fd.name());
    }

}
