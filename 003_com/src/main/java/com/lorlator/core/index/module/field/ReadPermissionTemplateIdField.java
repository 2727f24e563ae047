/*
 * Indexes a module entry's read-permission template id into Lucene and Solr when it is not blank.
 * When results are populated, the stored id is placed in the candidate's owner name.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ReadPermissionTemplateIdField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		// isNotBlank rejects null, empty and whitespace-only ids, so such entries get no field at
		// all rather than an empty one.
		if (StringUtils.isNotBlank(moduleIndexEntry.getReadPermissionTemplateId())) {
			document.add(IndexField.READ_PERMISSION_TEMPLATE_ID.toIndexable(moduleIndexEntry.getReadPermissionTemplateId()));
		}
	}

	
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setOwnerName(resultPopulator.getFieldValue(IndexField.READ_PERMISSION_TEMPLATE_ID));
	}


	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		// Uses the same blank check as the Lucene path, so both document kinds agree on which
		// entries carry the id.
		if (StringUtils.isNotBlank(moduleIndexEntry.getReadPermissionTemplateId())) {
			document.addField(IndexField.READ_PERMISSION_TEMPLATE_ID.getSolrName(),
					moduleIndexEntry.getReadPermissionTemplateId());
		}
	}
}
