/*
 * Indexes the author of a learning object under the creator-id field, reads it back into search
 * results, and filters by a requested creator id. Both writers skip objects without an author, so
 * those documents carry no creator field. The filter is appended to the request's own field
 * criteria, not to the multimap passed in.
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

public class CreatorModule extends SearchFieldModule {

	@Override
	public void populateResult(
			final LearningObjectSearchResult searchResult,
			final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator, 
			final LearningObject learningObject) {
		// The stored creator id is copied as is; no parsing or trimming is done.
		searchResult.setCreateById(populator.getValue(IndexField.CREATOR_ID));
	}

	@Override
	public void addRequestCriteria(final LearningObjectSearchRequest searchRequest, Multimap<BooleanClause.Occur, QueryClause> criteria) {

		// A blank id adds no criterion, so an empty form value does not restrict the search.
		if (StringUtils.isNotBlank(searchRequest.getCreatedById())) {
			searchRequest.addFieldCriteria(IndexField.CREATOR_ID, searchRequest.getCreatedById());
		}
	}

    @Override
    public void writeDocument(final IndexedLearningObject indexedObject, final Document document) {
                // A null author adds no field to the Lucene document.
                if (indexedObject.getAuthor() != null) {
                        document.add(IndexField.CREATOR_ID.createField(indexedObject.getAuthor()));
                }
    }

    @Override
    public void writeSolrDocument(final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
                // The Solr writer applies the same null check, so both indexes agree on which
                // objects have a creator.
                if (indexedObject.getAuthor() != null) {
                        solrDocument.addField(IndexField.CREATOR_ID.getFieldName(), indexedObject.getAuthor());
                }
    }
}
