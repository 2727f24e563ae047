/*
 * Indexes the model id as text and copies the stored value into results. It also narrows searches
 * to one model: addQueryClauses turns the request's model id into a field filter stored on the
 * request itself, not into a clause in the collector.
 */
package com.lorlator.core.index.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.reminder.search.SearchRequest;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.Competency;
import com.lorlator.tx.comp.models.CompetencyModelBrowser;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class ModelIdField extends IndexField {

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		target.setModelId(populator.getFieldValue(field()));
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		doc.add(field().indexedField(new String[] { String.valueOf(indexable.modelId()) }));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		// String.valueOf gives the decimal text, e.g. model id 42 is stored as "42".
		doc.addField(field().getFieldName(), String.valueOf(indexable.modelId()));
	}

	@Override
	protected BIndexField field() {
		return BIndexField.MODEL_ID;
	}

	@Override
	public void addQueryClauses(final SearchRequest searchRequest, Multimap<BooleanClause.Occur, QueryClause> queryCollector) {
		// Example: model id 42 adds the filter (MODEL_ID, "42"), while null or ALL_MODELS_ID adds
		// none. The filter only takes effect if the request's field filters are read afterwards,
		// as the last loop of CompetencySearcher.buildQuery does.
		if (searchRequest.getModelId() != null && !CompetencyModelBrowser.ALL_MODELS_ID.equals(searchRequest.getModelId())) {
			searchRequest.addFilter(this.field(), String.valueOf(searchRequest.getModelId()));
		}
	}
}
