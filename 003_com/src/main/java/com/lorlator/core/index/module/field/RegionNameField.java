/*
 * Indexes a module entry's region name into Lucene and Solr under REGION_NAME when it is not
 * blank. When results are populated, the stored name is copied into the candidate's author.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class RegionNameField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getRegionName(); 
        
		// Null, empty and whitespace-only names are skipped, so such entries carry no REGION_NAME
		// field.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.REGION_NAME.toIndexable(value));
		}
	}

	
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// The stored text is passed through as is, with no conversion.
		candidate.setAuthor(resultPopulator.getFieldValue(IndexField.REGION_NAME));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getRegionName(); 
        
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.REGION_NAME.getSolrName(), value);
		}
	}
}
