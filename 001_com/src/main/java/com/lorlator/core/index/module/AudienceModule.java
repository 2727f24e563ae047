/*
 * Supplies the audience part of a learning object record. It fills a record's audience list from
 * auxiliary values, tests its audiences against a query through a highlighter, and delegates index
 * writing to AudienceLuceneWriter or AudienceSolrWriter. A new writer is created for each document
 * and run through forEachTranslation. Audiences are not copied onto the search result.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Lists;
import com.lorlator.appl.AuxRecordPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class AudienceModule extends FacetModule {

	@Override
	public void populateAudience(LearningObject translation,
			AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> aux, String tag) {
		// Lists.newArrayList copies the values for the tag into a new mutable list, which replaces
		// whatever audiences the record held.
		translation.setAudiences(Lists.newArrayList(aux.getValues(CatalogField.AUDIENCE, tag)));
	}

	@Override
	public void populateResult(LearningObjectSearchResult result,
			AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> auxRecordPopulator, LearningObject record) {
		// audiences are not copied onto the search result
	}
    
	@Override
    public boolean isSearchable() {
    	return true;
    }

	@Override
	public boolean matchesAudience(LearningObject translation, String audience, Highlighter hlight, String queryText) {
		// Returns true at the first audience that matchesHighlight accepts for the query text; a
		// null or empty list gives false.
		if (translation.getAudiences() != null && !translation.getAudiences().isEmpty()) {
			for (String candidate : translation.getAudiences()) {
				if (matchesHighlight(hlight, candidate, queryText)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void addToDocument(ResultRecord resultRecord, Document document) {
		forEachTranslation(resultRecord, new AudienceLuceneWriter(this, document));
	}

	@Override
	public void addToSolrDocument(ResultRecord resultRecord, SolrInputDocument document) {
		forEachTranslation(resultRecord, new AudienceSolrWriter(this, document));
	}
	
	
	public AudienceModule() {
		super();
	}
}
