/*
 * Adds the content's keyword to a Lucene document as one text field from the keyword indexer.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.lucene.document.Document;

class LuceneKeywordWriter implements FieldWriter {
	final org.apache.lucene.document.Document luceneDocument;
	final KeywordIndexer fieldMapper;

	LuceneKeywordWriter(@SuppressWarnings("hiding") final KeywordIndexer fieldMapper,
			@SuppressWarnings("hiding") final Document luceneDocument) {
		this.fieldMapper = fieldMapper;
		this.luceneDocument = luceneDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		// Unlike the optional writer, no isKeywordIndexed or blank check applies, so every call
		// adds a field.
		luceneDocument.add(fieldMapper.fields().textField(new String[]{content.getKeyword()}));
	}
}
