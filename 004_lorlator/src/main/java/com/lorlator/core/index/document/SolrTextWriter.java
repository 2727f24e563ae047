/*
 * Indexes a section of the content's summary in a Solr input document. TextIndexer.sectionText
 * derives the text from the mapper, matcher and summary, and a non-blank result is added under
 * both the plain and the language-localized field names.
 */
package com.lorlator.core.index.document;

import com.lorlator.dao.content.CompetencyContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class SolrTextWriter implements FieldWriter {
	final SolrInputDocument solrDocument;
	final TextIndexer mapper;

	SolrTextWriter(@SuppressWarnings("hiding") final TextIndexer mapper,
			@SuppressWarnings("hiding") final SolrInputDocument solrDocument) {
		this.mapper = mapper;
		this.solrDocument = solrDocument;
	}

	@Override
	public void write(final SessionMatcher matcher, final CompetencyContent content) {
		String section = TextIndexer.sectionText(mapper, matcher, content.getSummary());
		// A null, empty or whitespace-only section adds neither field.
		if (StringUtils.isNotBlank(section)) {
			solrDocument.addField(this.mapper.fields().fieldName(), section);
			solrDocument.addField(this.mapper.fields().localizedFieldName(content.getLanguage()), section);
		}
	}
}
