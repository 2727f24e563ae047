/*
 * Writes one indexed value onto a Solr input document under two names: the created field's own
 * name holding the value as given, and a prefixed name holding its lowercase form for
 * case-insensitive use. It then reports the field name back to the definition.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

final class SolrFieldWriter implements FieldWriter {
    private static final String lowercaseFieldPrefix;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // each character is XOR-ed with the seed and a key that repeats every seven characters
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 137;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 85;
                    break;
                case 4:
                    key = 84;
                    break;
                case 5:
                    key = 178;
                    break;
                default:
                    key = 241;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (224 ^ key));
            i++;
        } while (i < chars.length);
        // Set once at class initialisation and shared by every writer.
        lowercaseFieldPrefix = new String(chars).intern();
    }

    final SolrInputDocument solrDocument;

    SolrFieldWriter(final SolrInputDocument solrDocument) {
        this.solrDocument = solrDocument;
    }

    @Override
    public void addSortedField(FieldDef<?> fieldDef, String value, String caseSensitiveValue) {
        // The Lucene field is created only to learn the name the definition assigns; the field
        // object itself is not added.
        Field field = fieldDef.createField(value, caseSensitiveValue);
        solrDocument.addField(field.name(), value);
        // SolrInputDocument.addField appends when a name already exists, so writing the same field
        // twice gives multi-valued entries. Lowercasing uses the default locale, and a null value
        // throws here after the first add has already happened.
        solrDocument.addField(lowercaseFieldPrefix + field.name(), value.toLowerCase());
        // The name is recorded only after both values are on the document.
        fieldDef.addFieldName(field.name());
    }
}
