/*
 * Indexes the value from IndexedCompetency.getId, the bundleId it was built with, as one value in
 * Lucene and Solr, and copies the stored id back into results.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IdField extends IndexField {

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		doc.add(field().indexedField(new String[] { indexable.getId() }));

	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		final String fieldName = this.field().getFieldName();
		doc.addField(fieldName, indexable.getId());
	}

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		// The id is read from the stored document; the database record is ignored.
		target.setId(populator.getFieldValue(field()));
	}

	@Override
	protected BIndexField field() {
		return BIndexField.ID;
	}

}
