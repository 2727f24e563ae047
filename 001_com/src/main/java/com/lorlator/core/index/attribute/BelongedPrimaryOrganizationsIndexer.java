/*
 * Writes a user's belonged primary organizations into Lucene term fields and Solr values under a
 * single field, and reports that field's Solr name through getFieldName. Both paths drop blank
 * entries. applyToUser does nothing, so the record is not filled from the index for this field.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.BELONGED_PRIMARY_ORGANIZATIONS;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.fields2.NamedFieldIndexer;
import com.lorlator.util.Validate;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class BelongedPrimaryOrganizationsIndexer implements UserFieldIndexer, NamedFieldIndexer {

    @Override
    public String getFieldName() {
        return BELONGED_PRIMARY_ORGANIZATIONS.getSolrFieldName();
    }

    @Override
    public void addToDocument(User cu, Document doc) {
        // There is no null check on the collection, so callers must pass a non-null one. Blank
        // entries are skipped, and duplicates are kept as repeated terms.
        for (String org : cu.getBelongedPrimaryOrganizations()) {
            if (!Validate.isBlank(org)) {
                doc.add(BELONGED_PRIMARY_ORGANIZATIONS.createTermField(org));
            }
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        for (String org : cu.getBelongedPrimaryOrganizations()) {
            if (!Validate.isBlank(org)) {
                // Mirrors the Lucene filter, so the Lucene and Solr documents get identical
                // values.
                doc.addField(BELONGED_PRIMARY_ORGANIZATIONS.getSolrFieldName(), org);
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {

    }

}
