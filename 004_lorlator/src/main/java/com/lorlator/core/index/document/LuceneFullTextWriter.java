/*
 * Adds a competency's title to a Lucene document as four fields from the full-text indexer: plain
 * text and sort fields, plus text and sort fields localized to the content's language.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class LuceneFullTextWriter implements FieldWriter {
	final org.apache.lucene.document.Document luceneDocument;
	final FullTextIndexer fieldMapper;

	LuceneFullTextWriter(@SuppressWarnings("hiding") final FullTextIndexer fieldMapper,
			@SuppressWarnings("hiding") final Document luceneDocument) {
		this.fieldMapper = fieldMapper;
		this.luceneDocument = luceneDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		// isNotBlank is false for null, empty or whitespace titles, so such content adds no fields
		// at all.
		if (StringUtils.isNotBlank(content.getTitle())) {
			String title = content.getTitle();
			luceneDocument.add(fieldMapper.fields().textField(new String[]{title}));
			luceneDocument.add(fieldMapper.fields().sortField(title));
			luceneDocument.add(fieldMapper.fields().localizedTextField(content.getLanguage(), new String[]{title}));
			luceneDocument.add(fieldMapper.fields().localizedSortField(content.getLanguage(), title));
		}
	}
}
