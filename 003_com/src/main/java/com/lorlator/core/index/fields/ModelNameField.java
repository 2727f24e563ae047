/*
 * Indexes the model name as one value in Lucene and Solr and copies the stored name into results.
 * The database record is not consulted when reading.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ModelNameField extends IndexField {
	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		target.setModelName(populator.getFieldValue(field()));
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		doc.add(field().indexedField(new String[] { indexable.modelName() }));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		doc.addField(field().getFieldName(), indexable.modelName());
	}

	@Override
	protected BIndexField field() {
		return BIndexField.MODEL_NAME;
	}
}
