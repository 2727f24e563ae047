/*
 * Indexes the publisher of a learning object under the last-modify-id field, reads it back as the
 * result's last-updated-by id, and filters by a requested last-modifier id. The value written is
 * the object's publisher, and the request's getLastModifiedById is matched against that same
 * field. Objects with no publisher get no field in either index.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class LastModifiedByModule extends SearchFieldModule {

	@Override
	public void populateResult(
			final LearningObjectSearchResult searchResult,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, 
			final LearningObject learningObject) {
		// The stored id is copied straight to the result without any conversion.
		searchResult.setLastUpdateById(populator.getValue(IndexField.LAST_MODIFY_ID));
	}

	@Override
	public void addRequestCriteria(final LearningObjectSearchRequest searchRequest, Multimap<BooleanClause.Occur, QueryClause> criteria) {
		// A blank id adds no criterion, leaving the search unfiltered by modifier.
		if (StringUtils.isNotBlank(searchRequest.getLastModifiedById())) {
			searchRequest.addFieldCriteria(IndexField.LAST_MODIFY_ID, searchRequest.getLastModifiedById());
		}
	}

    @Override
    public void writeDocument(final IndexedLearningObject indexedObject, final Document document) {
                // A null publisher is skipped, so the field is absent rather than empty.
                if (indexedObject.getPublisher() != null) {
                        document.add(IndexField.LAST_MODIFY_ID.createField(indexedObject.getPublisher()));
                }
    }

    @Override
    public void writeSolrDocument(final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
                // The Solr writer uses the same null check as the Lucene writer.
                if (indexedObject.getPublisher() != null) {
                        solrDocument.addField(IndexField.LAST_MODIFY_ID.getFieldName(), indexedObject.getPublisher());
                }
    }
}
