/*
 * Leaves locations out of both indexes: the two writers are empty, and populateResult always sets
 * a result's locations to null, so location data is never read from the index.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LocationsModule extends SearchFieldModule {

	@Override
	public void populateResult(
			final LearningObjectSearchResult searchResult,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, 
			final LearningObject learningObject) {
		// Setting null clears any locations the result may already hold.
		searchResult.setLocations(null);
	}

    @Override
    public void writeDocument(final IndexedLearningObject indexedObject, final Document document) {


    }

    @Override
    public void writeSolrDocument(final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {


    }
}
