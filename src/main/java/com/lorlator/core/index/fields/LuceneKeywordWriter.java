/*
 * Unlike the primary bundle writer, this does no position or blank check, so each call adds one
 * more language value to the document.
 */
package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;

/**
 * Writes the language of each bundle to a Lucene document.
 */
class LuceneKeywordWriter implements FieldWriter {

	final LanguageField owner;

	final Document document;

	LuceneKeywordWriter(LanguageField owner, Document document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		// The tag is passed as a one-element array, so joining adds no spaces.
		this.document.add(this.owner.field().indexedField(new String[] { record.getLanguageTag() }));
	}
}
