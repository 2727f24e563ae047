/*
 * Writes each objective of one translation into a Solr input document, under the plain objective
 * field and under the field name localized for the translation's locale.
 */
package com.lorlator.core.index.module;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

import com.lorlator.dao.binding.LearningObject;

class ObjectiveSolrWriter implements RecordWriter {

	final SolrInputDocument document;
	final ObjectiveModule owner;
	
	ObjectiveSolrWriter(ObjectiveModule owner, SolrInputDocument document) {
		super();
		this.owner = owner;
		this.document = document;
	}
	
	@Override
	public void writeTranslation(ResultRecord resultRecord, LearningObject translation) {
		if (translation.getObjectives() != null) {
			for (int i = 0; i < translation.getObjectives().size(); i++) {
				// Entries are trimmed and null becomes an empty string, so every entry adds one
				// value to each field; a null list adds nothing.
				final String objective = StringUtils.stripToEmpty(translation.getObjectives().get(i));
        		document.addField(CatalogField.OBJECTIVE.getFieldName(), objective);
        		document.addField(CatalogField.OBJECTIVE.getLocalizedFieldName(translation.getLocale()), objective);
			}
		}
	}
}
