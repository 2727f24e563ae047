/*
 * Indexes each organisation id of a module as a separate value of a multi-valued field in Lucene
 * and Solr; nothing is read back into records.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class OrganisationIdsField extends AttributeIndexer {

	/**
	 * Placeholder value written when a module has no organisation ids.
	 */
	private static final String DEFAULT_ORGANISATION_ID = "";

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		Set<String> ids = course.getOrganisationIds();
		if (!Validate.isEmpty(ids)) {
			for (String id : ids) {
				doc.add(IndexField.ORGANISATION_IDS.createField(id));
			}
		} else {
			doc.add(IndexField.ORGANISATION_IDS.createField(DEFAULT_ORGANISATION_ID));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		Set<String> ids = course.getOrganisationIds();
		if (!Validate.isEmpty(ids)) {
			for (String id : ids) {
				sdoc.addField(IndexField.ORGANISATION_IDS.getFieldName(), id);
			}
		} else {
			sdoc.addField(IndexField.ORGANISATION_IDS.getFieldName(), DEFAULT_ORGANISATION_ID);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// not mapped
	}

}
