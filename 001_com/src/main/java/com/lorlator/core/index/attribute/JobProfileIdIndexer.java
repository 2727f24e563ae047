/*
 * Indexes a user's job profile ids as a faceted, multi-valued field and turns the job profile ids
 * on a user query into criteria on that field. Lucene gets one term per id and Solr one value per
 * id, both skipped when the collection is null. configureFacets maps the facet dimension to the
 * JOB_PROFILE_ID index field name. applyToUser is empty, so the ids are not copied back into a
 * record.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.JOB_PROFILE_ID;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserQuery;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.query.criteria.FieldCriterion;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class JobProfileIdIndexer implements FacetedIndexField, UserFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {
        // A null collection adds nothing. Ids are not filtered for blanks here, so an empty-string
        // id is indexed as an empty term.
        if (cu.getJobProfileIds() != null) {
            for (String jpi : cu.getJobProfileIds()) {
                doc.add(JOB_PROFILE_ID.createTermField(jpi));
            }
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        if (cu.getJobProfileIds() != null) {
            for (String jpi : cu.getJobProfileIds()) {
                doc.addField(getSolrFieldName(), jpi);
            }
        }
    }

    @Override
    public void configureFacets(FacetsConfig config) {
        FacetedIndexField.super.configureFacets(config);
        // After the inherited facet setup, this points the dimension at the JOB_PROFILE_ID field
        // name. The dimension name itself comes from the supplier through getSolrFieldName.
        config.setIndexFieldName(getSolrFieldName(), JOB_PROFILE_ID.getSolrFieldName());
    }

    @Override
    public IndexFieldType getValueType() {
        // Declares that a user may carry several values in this field, matching the per-id loop
        // above.
        return IndexFieldType.MUTLI_VALUED;
    }

    @Override
    public String getSolrFieldName() {
        return JOB_PROFILE_ID.getSolrFieldNameSupplier().get();
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
    }

    @Override
    public void addQueryClause(UserQuery uq, Multimap<Occur, FieldCriterion> criteria) {
        // The user query's job profile ids become criteria on the same field that the indexing
        // methods fill.
        uq.addCriteria(JOB_PROFILE_ID, uq.getJobProfileIds());
    }

}
