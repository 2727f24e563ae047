/*
 * Writes a module entry's custom-text flag as text into Lucene and Solr documents under
 * USE_CUSTOM_TEXT, and reads it back into a candidate record when results are populated.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CustomTextField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		// The field is added for every entry, whether the flag is true or false.
		document.add(IndexField.USE_CUSTOM_TEXT.toIndexable(Values.booleanToText(moduleIndexEntry.isUseCustomText())));
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// The description gets "true" or "false" depending on whether the stored value is empty,
		// not the stored flag text itself.
		candidate.setDescription(String.valueOf(Values.isEmpty(resultPopulator.getFieldValue(IndexField.USE_CUSTOM_TEXT))));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		document.addField(IndexField.USE_CUSTOM_TEXT.getSolrName(), Values.booleanToText(moduleIndexEntry.isUseCustomText()));
	}	
}
