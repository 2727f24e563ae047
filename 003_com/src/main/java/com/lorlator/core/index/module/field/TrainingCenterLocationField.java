/*
 * Indexes a module entry's training center location into Lucene and Solr under
 * TRAINING_CENTER_LOCATION when it is not blank. When results are read, the stored location is
 * copied into the candidate's identifier.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Training center location indexer.
 */
public class TrainingCenterLocationField extends AttributeIndexer {
	
	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getTrainingCenterLocation(); 
        
		// Null, empty and whitespace-only locations are skipped, so such entries carry no
		// TRAINING_CENTER_LOCATION field.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.TRAINING_CENTER_LOCATION.toIndexable(value));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setIdentifier(resultPopulator.getFieldValue(IndexField.TRAINING_CENTER_LOCATION));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getTrainingCenterLocation(); 
        
		// Uses the same blank check as the Lucene path, keeping both document kinds consistent.
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.TRAINING_CENTER_LOCATION.getSolrName(), value);
		}
	}
}
