package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;

/**
 * Writes the language of the primary bundle, the first of the competency, to a Lucene document;
 * the other bundles add nothing.
 */
class LuceneConditionalWriter implements FieldWriter {

	final PrimaryBundleField owner;

	final Document document;

	LuceneConditionalWriter(PrimaryBundleField owner, Document document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		// Only the bundle at position 0 of the competency's list writes its language. A record not
		// in the list gives -1 and is skipped.
		if (entity.getLanguageBundles().indexOf(record) == 0) {
			this.document.add(this.owner.field().indexedField(new String[] { record.getLanguageTag() }));
		}
	}
}
