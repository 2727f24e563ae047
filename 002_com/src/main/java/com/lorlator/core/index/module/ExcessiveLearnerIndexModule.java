/*
 * Flags learning objects whose hierarchy paths reuse a node and indexes them under a single-valued
 * facet. computeExcessiveCount runs collectLearnerCounts over the object's hierarchies with two
 * fresh sets. Only when a repeated node was seen does it build a facet value from the last node of
 * every hierarchy, sorted and joined with no separator. Both indexing methods call it and add
 * nothing when the result is absent, and configureFacets maps the facet dimension onto the
 * CATALOG_LEARNER_EXCESSIVE_COUNT index field.
 */
package com.lorlator.core.index.module;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.core.index.FacetCardinality;
import com.lorlator.core.index.FacetDefinition;
import com.lorlator.dao.binders.CourseLabel;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class ExcessiveLearnerIndexModule extends LearningObjectIndexModule implements FacetDefinition {

    /**
     * The one hierarchy node exempt from the repeat check; it can appear any number of times
     * without setting the flag. It is set once, at class load, by the static block.
     */
    private static final String excludedValue;

    static {
        // decodes the stored value character by character
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 216;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 225;
                    break;
                case 4:
                    key = 204;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (215 ^ key));
            index++;
        } while (index < chars.length);
        excludedValue = new String(chars).intern();
    }

    /**
     * Returns true when any node other than excludedValue appears a second time, within one
     * hierarchy or across several. encountered records every node seen so far, and learners
     * receives the last node of each hierarchy. For [[A,B,C],[A,D]], the second A sets the flag
     * and learners ends as {C,D}. Each hierarchy must be non-empty, since get(size - 1) on an
     * empty one throws.
     */
    private boolean collectLearnerCounts(IndexedLearningObject indexedRequest, Set<String> encountered, Set<String> learners) {
        String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();
        boolean excessiveCount = false;
        for (List<String> hierarchy : indexedRequest.getHierarchies()) {
        	for (String hierarchyNode : hierarchy) {
        	    if (!excludedValue.equals(hierarchyNode) && encountered.contains(hierarchyNode)) {
        	        excessiveCount = true;
        	        if (loopGuard != null)
        	        	encountered.add(hierarchyNode);
                } else {
                    encountered.add(hierarchyNode);
                }
                // With a loop guard set, only the first node of the first hierarchy is examined.
                // The method returns right after that hierarchy's leaf is recorded.
                if (loopGuard != null)
        	        break;
            }
            learners.add(hierarchy.get(hierarchy.size() - 1));
            if (loopGuard != null)
            	return excessiveCount;
        }
        return excessiveCount;
    }

    @Override
    public void populateResult(LearningObjectSearchResult result, GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest, CourseLabel dto) {
    }

    @Override
    public void configureFacets(FacetsConfig facetConfig) {
        // The interface default runs first, then the dimension is pointed at its own index field.
        FacetDefinition.super.configureFacets(facetConfig);
        facetConfig.setIndexFieldName(getFieldName(), LearningObjectField.CATALOG_LEARNER_EXCESSIVE_COUNT.getIndexFieldName());
    }

    @Override
    public FacetCardinality getCardinality() {

        return FacetCardinality.SINGLE_VALUED;
    }

    @Override
    public String getFieldName() {
        // getFacetName returns an Optional, and get() throws if the field has no facet name.
        return LearningObjectField.CATALOG_LEARNER_EXCESSIVE_COUNT.getFacetName().get();
    }

    @Override
    public void indexDocument(IndexedLearningObject indexedRequest, Document document) {
        Optional<String> excessiveCount = computeExcessiveCount(indexedRequest);
        if (excessiveCount.isPresent()) {
            // Absent means no node repeated, and the document gets no value for this facet.
            document.add(new FacetField(getFieldName(), excessiveCount.get()));
        }
    }

    @Override
    public void indexSolrDocument(IndexedLearningObject indexedRequest, SolrInputDocument document) {
        Optional<String> excessiveCount = computeExcessiveCount(indexedRequest);
        if (excessiveCount.isPresent()) {
            document.addField(getFieldName(), excessiveCount.get());
        }
    }

    private Optional<String> computeExcessiveCount(IndexedLearningObject indexedRequest) {
        final Set<String> encountered = Sets.newHashSet();
        final Set<String> learners = Sets.newHashSet();

        Optional<String> excessiveCount = Optional.absent();
        if (collectLearnerCounts(indexedRequest, encountered, learners)) {
            // Sorting makes the value independent of HashSet order, so learners {D,C} give the
            // value CD.
            excessiveCount = Optional.of(learners.stream().sorted().collect(Collectors.joining("")));
        }
        return excessiveCount;
    }


}
