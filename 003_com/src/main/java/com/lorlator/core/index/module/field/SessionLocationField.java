/*
 * Indexes a module entry's session location into Lucene and Solr under SESSION_LOCATION when it is
 * not blank. When results are read, the stored location is copied onto the candidate's version.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Session location indexer.
 */
public class SessionLocationField extends AttributeIndexer {
	
	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getSessionLocation(); 
        
		// Null, empty and whitespace-only locations are skipped, so such entries carry no
		// SESSION_LOCATION field.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.SESSION_LOCATION.toIndexable(value));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setVersion(resultPopulator.getFieldValue(IndexField.SESSION_LOCATION));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getSessionLocation(); 
        
		// Uses the same blank check as the Lucene path, so both indexes agree.
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.SESSION_LOCATION.getSolrName(), value);
		}
	}
}
