/*
 * Indexes all of a user's roles as a faceted, multi-valued field, reads them back into a search
 * record, and turns the roles asked for in a user query into criteria. On the Lucene side each
 * role gets a searchable term field and a stored field. On the Solr side it gets the raw value
 * under the supplier-derived field name. configureFacets ties the facet dimension to the role
 * field so that facet counts are kept under that field's index name.
 */
package com.lorlator.core.index.attribute;

import static com.lorlator.core.index.fields2.IndexField.ALL_ROLES;

import com.google.common.cache.Cache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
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
import org.apache.lucene.document.StoredField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class AllRolesIndexer implements FacetedIndexField, UserFieldIndexer {

    @Override
    public void addToDocument(User cu, Document doc) {
        for (String role : cu.getAllRoles()) {
            doc.add(ALL_ROLES.createTermField(role));
            // A StoredField keeps the value retrievable from the document but is not searchable,
            // so it is paired with the term field above.
            doc.add(new StoredField(ALL_ROLES.getSolrFieldName(), role));
        }
    }
    
    @Override
    public void addToSolrDocument(User cu, SolrInputDocument doc) {
        for (String role : cu.getAllRoles()) {
            doc.addField(getSolrFieldName(), role);
        }
    }

    @Override
    public void configureFacets(FacetsConfig config) {
        FacetedIndexField.super.configureFacets(config);
        // The inherited setup runs first. This line then overrides the index field name for this
        // dimension, so both names come from ALL_ROLES.
        config.setIndexFieldName(getSolrFieldName(), ALL_ROLES.getSolrFieldName());
    }

    @Override
    public String getSolrFieldName() {
        return ALL_ROLES.getSolrFieldNameSupplier().get();
    }

    @Override
    public IndexFieldType getValueType() {
        return IndexFieldType.MUTLI_VALUED;
    }

    @Override
    public void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> cache, PopulateContext ud) {
        // Passing the values through a HashSet drops duplicates before they are frozen as an
        // immutable set. For example, roles admin, admin, user become a two-element set, and the
        // populator's order is not kept.
        record.setAllRoles(ImmutableSet.copyOf(Sets.newHashSet(populator.get(ALL_ROLES))));
    }

    @Override
    public void addQueryClause(UserQuery uq, Multimap<Occur, FieldCriterion> criteria) {
        uq.addCriteria(ALL_ROLES, uq.getAllRoles());
    }

}
