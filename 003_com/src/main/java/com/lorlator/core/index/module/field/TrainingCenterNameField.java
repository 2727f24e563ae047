/*
 * Indexes a module entry's training center name into Lucene and Solr under TRAINING_CENTER_NAME
 * when it is not blank. When results are read, the stored name is copied into the candidate's
 * summary.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class TrainingCenterNameField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getTrainingCenterName(); 
        
		// isNotBlank rejects null, empty and whitespace-only names, so such entries get no field.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.TRAINING_CENTER_NAME.toIndexable(value));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate, ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setSummary(resultPopulator.getFieldValue(IndexField.TRAINING_CENTER_NAME));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getTrainingCenterName(); 
        
		// Mirrors the Lucene check, so both indexes hold the name for the same entries.
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.TRAINING_CENTER_NAME.getSolrName(), value);
		}
	}
}
