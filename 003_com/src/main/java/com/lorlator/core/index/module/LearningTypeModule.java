/*
 * Indexes the ranking model of a learning object as the learning-type key, a label field and a
 * facet, reads the type back into results, and turns the request's type filters into field
 * criteria. Writers store the key upper-cased, and put the facet under getFieldName.
 * configureFacets maps that facet dimension to the learning-type index field, so the facets config
 * must carry this mapping when documents holding the FacetField are built. Results rebuild a
 * Module from the stored value with Module.fromLabel.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.allocation.Module;
import com.lorlator.core.index.FacetMode;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.Validate;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class LearningTypeModule extends SearchFieldModule implements FacetConfigurable {

	@Override
	public void populateResult(
			final LearningObjectSearchResult searchResult,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, 
			final LearningObject learningObject) {
		// A blank stored value gives a null learning type instead of being passed to fromLabel.
		String rankingLabel = populator.getValue(IndexField.LEARNINGTYPE);
		searchResult.setLearningType(StringUtils.isBlank(rankingLabel) ? 
				null : Module.fromLabel(rankingLabel));
	}

	@Override
	public void addRequestCriteria(final LearningObjectSearchRequest searchRequest, final Multimap<BooleanClause.Occur, QueryClause> criteria) {

		// Up to three separate criteria on the same field can be added: the requested Modules
		// turned into keys with Module.TO_KEY, the accessible types, and the enabled types.
		if (!Validate.isEmpty(searchRequest.getLearningTypes())) {
			ImmutableSet<String> requiredTypes = FluentIterable.from(
					searchRequest.getLearningTypes()).transform(Module.TO_KEY).toSet();
			searchRequest.addFieldCriteria(IndexField.LEARNINGTYPE, requiredTypes);
		}

		if (!Validate.isEmpty(searchRequest.getAccessibleLearningTypes())) {
			searchRequest.addFieldCriteria(IndexField.LEARNINGTYPE, searchRequest.getAccessibleLearningTypes());
		}

		// A null set means no restriction; an empty set triggers markNoResults and no criterion is
		// added.
		if (searchRequest.getEnabledLearningTypes() != null) {
			if (searchRequest.getEnabledLearningTypes().isEmpty()) {
				// No results are possible, return with "No results"
				searchRequest.markNoResults();
			} else {
				searchRequest.addFieldCriteria(IndexField.LEARNINGTYPE, searchRequest.getEnabledLearningTypes());
			}
		}
	}

	@Override
	public void configureFacets(FacetsConfig config) {
		// The default configuration is applied first, then the index field name for this dimension
		// is set.
		FacetConfigurable.super.configureFacets(config);
		config.setIndexFieldName(getFieldName(), IndexField.LEARNINGTYPE.getFieldName());
	}

	@Override
	public FacetMode getFacetType() {
		// Each writer adds one facet value per document, which matches single-valued facets.
		return FacetMode.SINGLE_VALUED;
	}

	@Override
	public String getFieldName() {
		return IndexField.LEARNINGTYPE.getNameSupplier().get();
	}

    @Override
    public void writeDocument(
            final IndexedLearningObject indexedObject, final Document document) {

        if (indexedObject.getRankingModel() != null) {
            // The same upper-cased key is written to the field and to the facet, so facet counts
            // and filters agree.
            String key = indexedObject.getRankingModel().getKey().toUpperCase();
            // The label is always taken in English, whatever the searcher's locale.
            String label = indexedObject.getRankingModel().getLabel(Locale.ENGLISH);

            document.add(IndexField.LEARNINGTYPE.createField(key));
            document.add(IndexField.LEARNINGTYPE.createLabelField(label));
            document.add(new FacetField(getFieldName(), key));
        }
    }

    @Override
    public void writeSolrDocument(
            final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {

        if (indexedObject.getRankingModel() != null) {
            String key = indexedObject.getRankingModel().getKey().toUpperCase();
            String label = indexedObject.getRankingModel().getLabel(Locale.ENGLISH);

            solrDocument.addField(IndexField.LEARNINGTYPE.getFieldName(), key);
            // The Solr label is lower-cased with StringUtils.lowerCase, whereas the Lucene writer
            // passes the label unchanged to createLabelField.
            solrDocument.addField(IndexField.LEARNINGTYPE.getLabelFieldName(), StringUtils.lowerCase(label));
            // Solr gets no FacetField; the key is added as a plain field under the facet name
            // instead.
            solrDocument.addField(getFieldName(), key);
        }
    }
}
