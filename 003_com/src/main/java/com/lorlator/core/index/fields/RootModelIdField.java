/*
 * Indexes the root model id, an int turned into decimal text by String.valueOf (root model 7
 * becomes "7"), in both Lucene and Solr. Results get the stored text through setRootModelId.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class RootModelIdField extends IndexField {
	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		target.setRootModelId(populator.getFieldValue(field()));
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		doc.add(field().indexedField(new String[] { String.valueOf(indexable.rootModelId()) }));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		doc.addField(field().getFieldName(), String.valueOf(indexable.rootModelId()));
	}

	@Override
	protected BIndexField field() {
		return BIndexField.ROOT_MODEL_ID;
	}

}
