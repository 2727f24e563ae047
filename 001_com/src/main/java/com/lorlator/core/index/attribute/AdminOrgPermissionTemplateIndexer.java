/*
 * Writes a user's admin org permission template ids into a Lucene document and a Solr input
 * document under one index field, and reports that field's Solr name as its own name. The Lucene
 * and Solr paths apply the same checks and add the same values. applyToUser reads nothing back
 * from the index into the user record for this field.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.ADMIN_ORG_PERMISSION_TEMPLATE_ID;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.fields2.NamedFieldIndexer;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class AdminOrgPermissionTemplateIndexer implements UserFieldIndexer, NamedFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {

        // A null or empty collection adds no field at all. Otherwise each id becomes its own term,
        // duplicates included, so ids a, a, b give three term fields.
        if (cu.getAdminOrgPermissionTemplateIds() != null && !cu.getAdminOrgPermissionTemplateIds().isEmpty()) {
            for (String apt : cu.getAdminOrgPermissionTemplateIds()) {
                doc.add(ADMIN_ORG_PERMISSION_TEMPLATE_ID.createTermField(apt));
            }
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {

        if (cu.getAdminOrgPermissionTemplateIds() != null && !cu.getAdminOrgPermissionTemplateIds().isEmpty()) {
            for (String apt : cu.getAdminOrgPermissionTemplateIds()) {
                // Each id is added with a separate addField call, so the Solr field ends up
                // holding several values rather than one joined string.
                doc.addField(ADMIN_ORG_PERMISSION_TEMPLATE_ID.getSolrFieldName(), apt);
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {

    }

    @Override
    public String getFieldName() {
        return ADMIN_ORG_PERMISSION_TEMPLATE_ID.getSolrFieldName();
    }

}
