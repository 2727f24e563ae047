package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

/**
 * Solr counterpart of the title writer: the title under the plain and the language field name.
 */
class SolrTextFieldWriter implements FieldWriter {

	final TitleField owner;

	final SolrInputDocument document;

	SolrTextFieldWriter(TitleField owner, SolrInputDocument document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		String title = record.getTitle();
		// A blank title adds nothing under either name.
		if (StringUtils.isNotBlank(title)) {
			// Each bundle appends to both names, so a competency with several bundles gets
			// multi-valued title fields.
			this.document.addField(this.owner.field().getFieldName(), title);
			this.document.addField(this.owner.field().localizedSolrFieldName(record.getLanguageTag()), title);
		}
	}
}
