package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

/**
 * Writes the title of each bundle to a Lucene document, plain and under its language, with
 * the sort keys; blank titles add nothing.
 */
class LuceneTextFieldWriter implements FieldWriter {

	final TitleField owner;

	final Document document;

	LuceneTextFieldWriter(TitleField owner, Document document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		String title = record.getTitle();
		// A blank title writes none of the four fields.
		if (StringUtils.isNotBlank(title)) {
			// The plain field gets every bundle's title. The language fields get only this
			// bundle's title, under its language tag.
			this.document.add(this.owner.field().indexedField(new String[] { title }));
			this.document.add(this.owner.field().sortField(title));
			this.document.add(this.owner.field().localizedIndexedField(record.getLanguageTag(), new String[] { title }));
			this.document.add(this.owner.field().localizedSortField(record.getLanguageTag(), title));
		}
	}
}
