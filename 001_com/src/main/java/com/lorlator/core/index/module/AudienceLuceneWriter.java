/*
 * Writes each audience of one translation into a Lucene document as four fields, two of them keyed
 * by the translation's locale. AudienceModule.addToDocument passes one new writer per document to
 * forEachTranslation.
 */
package com.lorlator.core.index.module;

import com.lorlator.dao.order.LearningObjectTranslation;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class AudienceLuceneWriter implements RecordWriter {

	final Document document;
	final AudienceModule owner;
	
	AudienceLuceneWriter(AudienceModule owner, Document document) {
		super();
		this.owner = owner;
		this.document = document;
	}
	
	@Override
	public void writeTranslation(ResultRecord resultRecord, LearningObjectTranslation translation) {
		if (translation.getAudiences() != null) {
			for (String audience : translation.getAudiences()) {
				// stripToEmpty trims whitespace and turns a null entry into an empty string, so
				// even a null entry still yields all four fields; a null list adds nothing.
				audience = StringUtils.stripToEmpty(audience);
				document.add(CatalogField.AUDIENCE.createField(new String[]{audience}));
        		document.add(CatalogField.AUDIENCE.createValueField(audience));
        		document.add(CatalogField.AUDIENCE.createField(translation.getLocale(), new String[]{audience}));
        		document.add(CatalogField.AUDIENCE.createField(translation.getLocale(), audience));
			}			
		}
	}
}
