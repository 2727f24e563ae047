/*
 * Writes each objective of one translation into a Lucene document as four fields: a plain field, a
 * value field, and two keyed by the translation's locale. writeTranslation handles one translation
 * per call.
 */
package com.lorlator.core.index.module;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

import com.lorlator.dao.order.LearningObjectTranslation;

class ObjectiveLuceneWriter implements RecordWriter {

	final Document document;
	final ObjectiveModule owner;
	
	ObjectiveLuceneWriter(ObjectiveModule owner, Document document) {
		super();
		this.owner = owner;
		this.document = document;
	}
	
	@Override
	public void writeTranslation(ResultRecord resultRecord, LearningObjectTranslation translation) {
		if (translation.getObjectives() != null) {
			// A null list adds nothing; stripToEmpty trims each entry and turns null into an empty
			// string, which still produces all four fields.
			for (int i = 0; i < translation.getObjectives().size(); i++) {
				final String objective = StringUtils.stripToEmpty(translation.getObjectives().get(i));
				document.add(CatalogField.OBJECTIVE.createField(new String[]{objective}));
        		document.add(CatalogField.OBJECTIVE.createValueField(objective));
        		document.add(CatalogField.OBJECTIVE.createField(translation.getLocale(), new String[]{objective}));
        		document.add(CatalogField.OBJECTIVE.createField(translation.getLocale(), objective));
			}
		}
	}
}
