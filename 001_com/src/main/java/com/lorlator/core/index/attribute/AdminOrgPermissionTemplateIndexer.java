package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.attribute.IndexField.ADMIN_ORG_PERMISSION_TEMPLATE_ID;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.data.UserData;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class AdminOrgPermissionTemplateIndexer implements UserFieldIndexer, SolrFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {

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
                doc.addField(ADMIN_ORG_PERMISSION_TEMPLATE_ID.getSolrFieldName(), apt);
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, UserData ud) {

    }

    @Override
    public String getFieldName() {
        return ADMIN_ORG_PERMISSION_TEMPLATE_ID.getSolrFieldName();
    }

}
