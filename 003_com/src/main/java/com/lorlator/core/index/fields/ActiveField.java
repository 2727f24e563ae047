/*
 * Indexes a competency's active flag. The Lucene path and the Solr path both store the text form
 * from Values.booleanToText under the ACTIVE field, so both indexes hold the same text for the
 * same flag.
 */
package com.lorlator.core.index.fields;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.Competency;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ActiveField extends IndexField {

	@Override
	public void applyValue(CompetencyItem target, ObjectResultPopulator<BIndexField, Competency, CompetencyItem> populator, Competency record) {
		
	}

	@Override
	public void addToDocument(IndexedCompetency indexable, Document doc) {
		// indexedField is handed a one-element array, so the flag is stored as a single value.
		doc.add(field().indexedField(new String[] { Values.booleanToText(indexable.active()) }));
	}

	@Override
	public void addToSolrDocument(IndexedCompetency indexable, SolrInputDocument doc) {
		doc.addField(field().getFieldName(), Values.booleanToText(indexable.active()));
	}

	@Override
	protected BIndexField field() {
		return BIndexField.ACTIVE;
	}

}
