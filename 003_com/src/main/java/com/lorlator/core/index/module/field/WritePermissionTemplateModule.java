/*
 * Writes a learning object's write-permission template id into the WRITE_PERMISSION_TEMPLATE_ID
 * field, either on a Lucene Document or on a Solr input document.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class WritePermissionTemplateModule extends AttributeIndexer {
	@Override
	public void addToDocument(ModuleIndexEntry oIndex, Document document){
		// isNotBlank rejects null, empty and whitespace-only ids, so no empty field is added. The
		// Solr path below applies the same check, so both index forms agree.
		if (StringUtils.isNotBlank(oIndex.getWritePermissionTemplateId())) {
            // toField takes an array of values; here it holds just the one id.
            document.add(IndexField.WRITE_PERMISSION_TEMPLATE_ID.toField(new String[]{oIndex.getWritePermissionTemplateId()}));
        }
	}

    @Override
    public void addToSolrDocument(ModuleIndexEntry oIndex, SolrInputDocument document){
        if (StringUtils.isNotBlank(oIndex.getWritePermissionTemplateId())) {
            document.addField(IndexField.WRITE_PERMISSION_TEMPLATE_ID.getName(), oIndex.getWritePermissionTemplateId());
        }
    }

	@Override
	public void addFilterField(LearningObjectRecord result, ResultPopulator<IndexField,LearningObjectRecord> populator) {
		result.setOwnerEmail(populator.getFieldValue(IndexField.WRITE_PERMISSION_TEMPLATE_ID));		
	}
}
