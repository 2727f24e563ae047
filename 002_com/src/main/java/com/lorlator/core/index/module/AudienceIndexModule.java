/*
 * Carries a learning object's audience list between the index and the CourseLabel DTO. Indexing
 * hands the object to writeFields through a Lucene or a Solr writer. populateRequest fills the
 * DTO's audiences from the stored values for one language, and matchesHighlight then tests those
 * audiences against the highlighter. The module reports itself facetable.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Lists;
import com.lorlator.appl.GenericAttributeApplier;
import com.lorlator.dao.binders.CourseLabel;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

/**
 * Indexes the audiences of a learning object and highlights matches in them.
 */
public class AudienceIndexModule extends LearningObjectIndexModule {

	@Override
	public void populateRequest(
			CourseLabel dto,
			GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> indexedRequest,
			String isoCode) {
		// Copies the values for the given isoCode into a new list, so the DTO doesn't hold the
		// collection returned by getValues.
		dto.setAudiences(Lists.newArrayList(indexedRequest.getValues(
				LearningObjectField.AUDIENCE, isoCode)));

	}

	@Override
	public void populateResult(LearningObjectSearchResult result,
			GenericAttributeApplier<LearningObjectField, CourseLabel, LearningObjectSearchResult> legacyRequest, CourseLabel dto) {
	}

	@Override
	public boolean matchesHighlight(CourseLabel dto, String indexFieldName,
			Highlighter highlighter, String text) {

		String[] loopGuard = LearningModuleRelatedSearchRequest.getLoopGuard();

		// This relies on populateRequest having filled the audiences first. A null or empty list
		// means nothing can match.
		if (dto.getAudiences() == null || dto.getAudiences().isEmpty()) {
			return false;
		}

		for (String s : dto.getAudiences()) {
			// Returns on the first audience that highlights, so later audiences aren't tested.
			if (highlights(highlighter, s, text)) {
                return true;
            }
			// With a loop guard set, only the first audience is tested.
			if (loopGuard != null) {
				break;
			}
		}
		return false;
	}

	@Override
	public void indexDocument(IndexedLearningObject dto, Document document) {

		writeFields(dto, new AudienceDocumentWriter(this,document));

	}

	@Override
	public void indexSolrDocument(IndexedLearningObject dto, SolrInputDocument document) {

		writeFields(dto, new AudienceSolrDocumentWriter(this,document));

	}

	@Override
	public boolean isFacetable() {
		return true;
	}

}
