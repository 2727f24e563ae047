/*
 * Adds the content's keyword under the optional keyword indexer's Solr field name, only when the
 * content is flagged as keyword-indexed.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.solr.common.SolrInputDocument;

class SolrOptionalKeywordWriter implements FieldWriter {
	final SolrInputDocument solrDocument;
	final OptionalKeywordIndexer fieldMapper;

	SolrOptionalKeywordWriter(@SuppressWarnings("hiding") final OptionalKeywordIndexer fieldMapper,
			@SuppressWarnings("hiding") final SolrInputDocument solrDocument) {
		this.fieldMapper = fieldMapper;
		this.solrDocument = solrDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		// When isKeywordIndexed is false the Solr document is left unchanged.
		if (content.isKeywordIndexed()) {
			solrDocument.addField(fieldMapper.fields().fieldName(), content.getKeyword());
		}
	}
}
