/*
 * Writes each audience of one translation into a Solr input document, under the plain audience
 * field and under the field name localized for the translation's locale;
 * AudienceModule.addToSolrDocument creates one writer per document.
 */
package com.lorlator.core.index.module;

import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class AudienceSolrWriter implements RecordWriter {

	final SolrInputDocument document;
	final AudienceModule owner;
	
	AudienceSolrWriter(AudienceModule owner, SolrInputDocument document) {
		super();
		this.owner = owner;
		this.document = document;
	}
	
	@Override
	public void writeTranslation(ResultRecord resultRecord, LearningObject translation) {
		if (translation.getAudiences() != null) {
			for (String audience : translation.getAudiences()) {
				// Entries are trimmed, and a null entry becomes an empty string that is still
				// added to both fields.
				audience = StringUtils.stripToEmpty(audience);
        		document.addField(CatalogField.AUDIENCE.getFieldName(), audience);
        		document.addField(CatalogField.AUDIENCE.getLocalizedFieldName(translation.getLocale()), audience);
			}			
		}
	}
}
