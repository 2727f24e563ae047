/*
 * Adds a competency's non-blank title to a Solr input document under the full-text indexer's field
 * name and under its name localized to the content's language.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class SolrFullTextWriter implements FieldWriter {
	final SolrInputDocument solrDocument;
	final FullTextIndexer fieldMapper;

	SolrFullTextWriter(@SuppressWarnings("hiding") final FullTextIndexer fieldMapper,
			@SuppressWarnings("hiding") final SolrInputDocument solrDocument) {
		this.fieldMapper = fieldMapper;
		this.solrDocument = solrDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		if (StringUtils.isNotBlank(content.getTitle())) {
			String title = content.getTitle();
			// addField appends, so repeated writes to one document make these fields multi-valued
			// rather than replacing the title.
			solrDocument.addField(fieldMapper.fields().fieldName(), title);
			solrDocument.addField(fieldMapper.fields().localizedFieldName(content.getLanguage()), title);
		}
	}
}
