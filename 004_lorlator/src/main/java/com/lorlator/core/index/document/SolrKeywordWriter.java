/*
 * Adds the content's keyword to a Solr input document under the keyword indexer's field name.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.solr.common.SolrInputDocument;

class SolrKeywordWriter implements FieldWriter {
	final SolrInputDocument solrDocument;
	final KeywordIndexer fieldMapper;

	SolrKeywordWriter(@SuppressWarnings("hiding") final KeywordIndexer fieldMapper, @SuppressWarnings("hiding") final SolrInputDocument solrDocument) {
		this.fieldMapper = fieldMapper;
		this.solrDocument = solrDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		// Unlike the optional writer, no isKeywordIndexed or blank check applies here, so each
		// call adds a value.
		solrDocument.addField(fieldMapper.fields().fieldName(), content.getKeyword());
	}
}
