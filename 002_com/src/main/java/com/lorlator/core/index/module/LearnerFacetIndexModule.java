/*
 * Indexes each hierarchy of a learning object as a '/'-joined path under a multi-valued facet.
 * collectLearnerPaths builds a set of joined paths, which drops duplicates. indexDocument and
 * indexSolrDocument then each add one value per path, to a Lucene FacetField or a Solr field.
 * configureFacets maps the facet dimension onto the CATALOG_LEARNER_FACET index field.
 */
package com.lorlator.core.index.module;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.core.index.FacetCardinality;
import com.lorlator.core.index.FacetDefinition;
import com.lorlator.dao.binders.CourseLabel;

import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class LearnerFacetIndexModule extends LearningObjectIndexModule implements
        FacetDefinition {

    @Override
    public void populateResult(LearningObjectSearchResult result,
            GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest, CourseLabel dto) {

    }

    @Override
    public void configureFacets(FacetsConfig facetConfig) {
        FacetDefinition.super.configureFacets(facetConfig);
        // Runs the interface default first, then maps the dimension to its own index field name.
        facetConfig.setIndexFieldName(getFieldName(), LearningObjectField.CATALOG_LEARNER_FACET.getIndexFieldName());

    }

    @Override
    public FacetCardinality getCardinality() {

        return FacetCardinality.MUTLI_VALUED;
    }

    @Override
    public String getFieldName() {
        return LearningObjectField.CATALOG_LEARNER_FACET.getFacetName().get();
    }

    @Override
    public void indexDocument(IndexedLearningObject indexedRequest,
            Document document) {
        Set<String> learnerPaths = collectLearnerPaths(indexedRequest);
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        // Paths come from a HashSet, so the order of the added values is unspecified. With a loop
        // guard set, only one value is added.
        for (String learnerPath : learnerPaths) {
            document.add(new FacetField(getFieldName(), learnerPath));
            if (loopGuard != null) {
				break;
			}
        }
    }

    @Override
    public void indexSolrDocument(IndexedLearningObject indexedRequest,
            SolrInputDocument document) {
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        // Same path set as the Lucene branch, so both backends receive the same distinct values.
        for (String learnerPath : collectLearnerPaths(indexedRequest)) {
            document.addField(getFieldName(), learnerPath);
            if (loopGuard != null) {
				break;
			}
        }

    }

    private Set<String> collectLearnerPaths(IndexedLearningObject indexedRequest) {
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        Set<String> paths = Sets.newHashSet();
        for (List<String> hierarchy : indexedRequest.getHierarchies()) {
            // Joining flattens each path to one label, so the same path appearing in two
            // hierarchies yields one value. For example, [[A,B],[A,B],[C]] gives {A/B, C}.
            paths.add(Joiner.on("/").join(hierarchy));
            // A loop guard keeps only the first hierarchy's path.
            if (loopGuard != null) {
				break;
			}
        }
        return paths;
    }
}
