/*
 * Indexes a module's enforce-deadline value unchanged into Lucene and Solr, and on the way back
 * copies the stored text into the record's owner through Attachment.of. The indexing side has no
 * null or blank check, so whatever getEnforceDeadline returns goes directly to createField and
 * addField.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.Attachment;
import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EnforceDeadlineField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		doc.add(IndexField.ENFORCE_DEADLINE.createField(course.getEnforceDeadline()));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		sdoc.addField(IndexField.ENFORCE_DEADLINE.getFieldName(), course.getEnforceDeadline());
	}

	@Override
	public void addFilterField(LearningObjectRecord record,
					ResultPopulator<IndexField, LearningObjectRecord> populator) {
		String owner = populator.getFieldValue(IndexField.ENFORCE_DEADLINE);
		// A blank or missing stored value leaves the record's owner as it was.
		if (StringUtils.isNotBlank(owner)) {
			record.setOwner(Attachment.of(owner));
		}
	}

}
