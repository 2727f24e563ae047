/*
 * Indexes a module entry's schedule comments into Lucene and Solr under SCHEDULE_COMMENTS when
 * they are not blank. When results are populated, the stored comments are placed in the
 * candidate's tag.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ScheduleCommentsField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getScheduleComments(); 
        
		// Null, empty and whitespace-only comments produce no field, so entries without comments
		// omit SCHEDULE_COMMENTS entirely.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.SCHEDULE_COMMENTS.toIndexable(value));
		}
	}

	
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setTag(resultPopulator.getFieldValue(IndexField.SCHEDULE_COMMENTS));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getScheduleComments(); 
        
		// Uses the same blank check as the Lucene path, keeping both document kinds consistent.
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.SCHEDULE_COMMENTS.getSolrName(), value);
		}
	}
}
