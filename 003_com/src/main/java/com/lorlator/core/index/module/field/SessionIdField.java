/*
 * Indexes a module entry's session id into Lucene and Solr under SESSION_ID when it is not blank.
 * When results are read, the stored id is copied onto the candidate's source name.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Session id indexer.
 */
public class SessionIdField extends AttributeIndexer {
		
	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getSessionId(); 
        
		// isNotBlank rejects null, empty and whitespace-only ids, so such entries get no
		// SESSION_ID field.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.SESSION_ID.toIndexable(value));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getSessionId(); 
        
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.SESSION_ID.getSolrName(), value);
		}
	}
	
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// The stored id text is passed through unchanged.
		candidate.setSourceName(resultPopulator.getFieldValue(IndexField.SESSION_ID));
	}
}
