/*
 * Indexes every non-empty hierarchy of a learning object as a hierarchical facet. For Lucene, each
 * hierarchy becomes one FacetField whose path components are the hierarchy's nodes. For Solr,
 * PathTokenizer splits the hierarchies into tokens, which are merged into one set and added as a
 * single multi-valued field. configureFacets maps the facet dimension onto the
 * CATALOG_SYS_ADMIN_FACET index field.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Sets;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.appl.search.facet.PathTokenizer;
import com.lorlator.core.index.FacetCardinality;
import com.lorlator.core.index.FacetDefinition;
import com.lorlator.dao.binders.CourseLabel;

import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class SysAdminFacetIndexModule extends LearningObjectIndexModule implements FacetDefinition {

    @Override
    public void populateResult(LearningObjectSearchResult result,
            GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest, CourseLabel dto) {

    }

    @Override
    public void configureFacets(FacetsConfig facetConfig) {
        FacetDefinition.super.configureFacets(facetConfig);
        // Runs the interface default first, then maps the dimension to its own index field name.
        facetConfig.setIndexFieldName(getFieldName(), LearningObjectField.CATALOG_SYS_ADMIN_FACET.getIndexFieldName());

    }

    @Override
    public FacetCardinality getCardinality() {

        return FacetCardinality.MULTI_VALUED_HIERARCHICAL;
    }

    @Override
    public String getFieldName() {
        return LearningObjectField.CATALOG_SYS_ADMIN_FACET.getFacetName().get();
    }

    @Override
    public void indexDocument(IndexedLearningObject indexedRequest,
            Document document) {
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        for (List<String> adminFacets : indexedRequest.getHierarchies()) {
            // Empty hierarchies are skipped, since a Lucene FacetField needs at least one path
            // component.
            if (!adminFacets.isEmpty()) {
				document.add(new FacetField(getFieldName(), adminFacets.toArray(new String[0])));
			}
            // A loop guard limits indexing to the first hierarchy.
            if (loopGuard != null) {
				break;
			}
        }

    }

    @Override
    public void indexSolrDocument(IndexedLearningObject indexedRequest,
            SolrInputDocument document) {

        // A set, so a token produced by more than one hierarchy is added only once.
        Set<String> tokenPath = Sets.newHashSet();
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        for (List<String> adminFacets : indexedRequest.getHierarchies()) {
            if (!adminFacets.isEmpty()) {
                tokenPath.addAll(PathTokenizer.tokenize(adminFacets.toArray(new String[0])));
            }
            // As on the Lucene side, a loop guard stops after the first hierarchy.
            if (loopGuard != null) {
				break;
			}
        }

        // No field is added when no hierarchy produced a token.
        if (!tokenPath.isEmpty()) {
            document.addField(getFieldName(), tokenPath.toArray(new String[0]));
        }
    }

}
