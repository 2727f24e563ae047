/*
 * Adds the content's keyword as a Lucene text field from the optional keyword indexer, but only
 * for content flagged as keyword-indexed.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

class LuceneOptionalKeywordWriter implements FieldWriter {
	final org.apache.lucene.document.Document luceneDocument;
	final OptionalKeywordIndexer fieldMapper;

	LuceneOptionalKeywordWriter(@SuppressWarnings("hiding") final OptionalKeywordIndexer fieldMapper,
			@SuppressWarnings("hiding") final org.apache.lucene.document.Document luceneDocument) {
		this.fieldMapper = fieldMapper;
		this.luceneDocument = luceneDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		// Content with isKeywordIndexed false leaves the document unchanged.
		if (content.isKeywordIndexed()) {
			luceneDocument.add(this.fieldMapper.fields().textField(new String[]{content.getKeyword()}));
		}
	}
}
