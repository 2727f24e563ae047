/*
 * Indexes a user's supervised organizations into Lucene and Solr, and rebuilds a record's code set
 * from the values the populator returns for that field. For each organization the Lucene side adds
 * the field from toField plus a term field, while Solr gets one value per organization.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.SUPERVISED_ORGANIZATIONS;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class SupervisedOrganizationsIndexer implements UserFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {

        // A null or empty collection adds nothing. Otherwise every entry, blank or duplicate, is
        // added.
        if (cu.getSupervisedOrganizations() != null && !cu.getSupervisedOrganizations().isEmpty()) {
            for (String apt : cu.getSupervisedOrganizations()) {
                doc.add(SUPERVISED_ORGANIZATIONS.toField( apt));
                doc.add(SUPERVISED_ORGANIZATIONS.createTermField( apt));
            }
        }

    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {

        if (cu.getSupervisedOrganizations() != null && !cu.getSupervisedOrganizations().isEmpty()) {
            for (String apt : cu.getSupervisedOrganizations()) {
                doc.addField(SUPERVISED_ORGANIZATIONS.getSolrFieldName(), apt);
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {

        // The HashSet removes duplicates before the immutable copy, so o1, o1, o2 becomes a
        // two-element set that is stored through setCodeSet.
        record.setCodeSet(ImmutableSet.copyOf(Sets.newHashSet(populator.get(SUPERVISED_ORGANIZATIONS))));

    }

}
