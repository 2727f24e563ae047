/*
 * Adds one field per write call to the wrapped Lucene document for the bundle id field.
 */
package com.lorlator.core.index.news;

import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;

class LuceneFieldWriter implements FieldWriter {
	final Document document;
	final BundleIdField field;
	
	LuceneFieldWriter(final BundleIdField field, final Document document) {
		this.field = field;
		this.document = document;
	}
	
	@Override
	public void write(final com.lorlator.appl.R.ArticleData2 data, final News bundle) {
		// The bundle's locale tag and a one-element array holding its id go to createNamedField;
		// the article data is not used.
		document.add(field.getField().createNamedField(bundle.getLocaleTag(), new String[]{bundle.getId()}));
	}
}
