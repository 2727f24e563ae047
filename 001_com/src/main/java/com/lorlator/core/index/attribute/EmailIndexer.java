/*
 * Indexes a user's email in several forms and reads it back into a search record. A non-blank
 * email becomes a term field, a stored field, a lower-cased field and an unstored generated string
 * field. The generated field's name comes from getFieldName, which appends a suffix computed once
 * at class load to the EMAIL Solr name. addToSolrDocument writes the same three searchable forms,
 * so both document types are queried through the same names.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.EMAIL;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FieldKind;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.fields2.NamedFieldIndexer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.solr.common.SolrInputDocument;

public class EmailIndexer implements UserFieldIndexer, NamedFieldIndexer {

    /**
     * The suffix is filled by the static initializer below before any instance exists. Every call
     * to getFieldName reuses it.
     */
    private static final String suffix;

    static {
        // the literal is stored XOR-masked and unmasked once at class load
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 178;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 163;
                    break;
            }
            // The character at position i is XORed with 78 combined with the mask picked by i
            // modulo 7. The mask set therefore repeats every seven characters.
            chars[i] = (char) (chars[i] ^ (78 ^ mask));
            i++;
        } while (i < chars.length);
        suffix = new String(chars).intern();
    }

    @Override
    public void addToDocument(User cu, Document doc) {
        // Null, empty and whitespace-only emails add nothing, which also keeps toLowerCase from
        // being called on null.
        if (StringUtils.isNotBlank(cu.getEmail())) {
            doc.add(EMAIL.createTermField(cu.getEmail()));
            doc.add(EMAIL.createStoredField(cu.getEmail()));
            doc.add(EMAIL.createLowerCaseField(cu.getEmail().toLowerCase()));
            // This field is not stored and keeps the original casing. It lives under the suffixed
            // name returned by getFieldName rather than the plain EMAIL name.
            doc.add(FieldKind.GENERATED_STRING_FIELD.createField(getFieldName(), EMAIL.getSolrFieldNameSupplier(), Field.Store.NO, cu.getEmail()));
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        if (StringUtils.isNotBlank(cu.getEmail())) {
            doc.addField(EMAIL.getSolrFieldName(), cu.getEmail());
            doc.addField(EMAIL.getLowerCaseSolrFieldName(), cu.getEmail().toLowerCase());
            // The suffixed Solr field mirrors the generated Lucene field. No stored-only copy is
            // needed on this path.
            doc.addField(getFieldName(), cu.getEmail());
        }

    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
        // stripToEmpty removes surrounding whitespace and maps null to an empty string, so the
        // record's email is never null after this call.
        record.setEmail(StringUtils.stripToEmpty(populator.getString(IndexField.EMAIL)));
    }

    @Override
    public String getFieldName() {
        // Both document paths call this method, so any change to the suffix changes the field name
        // in both indexes together.
        return IndexField.EMAIL.getSolrFieldName() + suffix;
    }

}
