/*
 * Lucene writer for DescriptionField. It builds the description text with aliases through
 * describeFor, then adds it four times: plain and localized, each as an indexed field and a sort
 * field.
 */
package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class LuceneDescriptionWriter implements FieldWriter {

	final DescriptionField owner;

	final Document document;

	LuceneDescriptionWriter(DescriptionField owner, Document document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		String desc = DescriptionField.describeFor(this.owner, entity, record.getDescription());
		// Blank text is skipped entirely, so a record with no description and no aliases leaves no
		// description fields for that language.
		if (StringUtils.isNotBlank(desc)) {
			this.document.add(this.owner.field().indexedField(new String[] { desc }));
			this.document.add(this.owner.field().sortField(desc));
			this.document.add(this.owner.field().localizedIndexedField(record.getLanguageTag(), new String[] { desc }));
			this.document.add(this.owner.field().localizedSortField(record.getLanguageTag(), desc));
		}
	}
}
