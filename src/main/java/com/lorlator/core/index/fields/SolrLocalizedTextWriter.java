package com.lorlator.core.index.fields;

import com.lorlator.dao.binding.Competency;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

/**
 * Solr counterpart of the description writer: the description with the aliases, under the plain
 * and the language field name.
 */
class SolrLocalizedTextWriter implements FieldWriter {

	final DescriptionField owner;

	final SolrInputDocument document;

	SolrLocalizedTextWriter(DescriptionField owner, SolrInputDocument document) {
		this.owner = owner;
		this.document = document;
	}

	@Override
	public void write(IndexedCompetency entity, Competency record) {
		// The value written is what describeFor returns for the owner and entity, not the raw
		// description.
		String desc = DescriptionField.describeFor(this.owner, entity, record.getDescription());
		// A blank result writes nothing under either name.
		if (StringUtils.isNotBlank(desc)) {
			this.document.addField(this.owner.field().getFieldName(), desc);
			this.document.addField(this.owner.field().localizedSolrFieldName(record.getLanguageTag()), desc);
		}
	}
}
