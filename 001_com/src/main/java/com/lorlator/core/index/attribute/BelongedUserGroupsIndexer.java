/*
 * Indexes a user's belonged user groups into Lucene term fields and Solr values, skipping blanks,
 * and rebuilds the group set on a search record from the populator. getFieldName exposes the
 * field's Solr name for callers that look indexers up by name.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.BELONGED_USER_GROUPS;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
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

public class BelongedUserGroupsIndexer implements UserFieldIndexer, NamedFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {
        // The collection is iterated without a null check, so it must be non-null. Blank group ids
        // are skipped, so they never reach either index.
        for (String ug : cu.getBelongedUserGroups()) {
            if (!Validate.isBlank(ug)) {
                doc.add(BELONGED_USER_GROUPS.createTermField(ug));
            }
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        for (String ug : cu.getBelongedUserGroups()) {
            if (!Validate.isBlank(ug)) {
                doc.addField(BELONGED_USER_GROUPS.getSolrFieldName(), ug);
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
        // The HashSet removes duplicate ids before the immutable copy is made. For example, g1,
        // g2, g1 becomes a two-element set, in no guaranteed order.
        record.setBelongedUserGroups(ImmutableSet.copyOf(Sets.newHashSet(populator.get(BELONGED_USER_GROUPS))));
    }

    @Override
    public String getFieldName() {
        return BELONGED_USER_GROUPS.getSolrFieldName();
    }

}
