/*
 * Writes a user's competency and proficiency entries into Lucene term fields and Solr values under
 * one field, and names itself by that field's Solr name. Both paths skip a null collection and
 * blank entries. applyToUser is empty, so no value is read back into the record.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.COMPETENCY_AND_PROFICIENCY;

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

public class CompetencyAndProficiencyIndexer implements UserFieldIndexer, NamedFieldIndexer {

    public static final String SEPARATOR = ";";

    @Override
    public void addToDocument(User cu, Document doc) {
        // Unlike the organization indexers, a null collection is tolerated here and simply adds
        // nothing. Each non-blank entry is indexed as one whole term.
        if (cu.getCompetencyAndProficiencies() != null) {
            for (String comZ : cu.getCompetencyAndProficiencies()) {
                if (!Validate.isBlank(comZ)) {
                    doc.add(COMPETENCY_AND_PROFICIENCY.createTermField(comZ));
                }
            }
        }
    }

    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        // The same null and blank checks as the Lucene path keep the two documents consistent.
        if (cu.getCompetencyAndProficiencies() != null) {
            for (String comZ : cu.getCompetencyAndProficiencies()) {
                if (!Validate.isBlank(comZ)) {
                    doc.addField(COMPETENCY_AND_PROFICIENCY.getSolrFieldName(), comZ);
                }
            }
        }
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
    }

    @Override
    public String getFieldName() {
        return COMPETENCY_AND_PROFICIENCY.getSolrFieldName();
    }

}
