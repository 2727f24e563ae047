/*
 * Indexes a module's language when it is not blank, copies the stored value into the record's
 * publisher when reading results, and turns a requested language id into field criteria for
 * searching.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class LanguageField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		String l = course.getLanguage();
		// Blank or null languages add no field, so those modules are never matched by a language
		// criterion.
		if (StringUtils.isNotBlank(l)) {
			doc.add(IndexField.LANGUAGE.createField(l));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = course.getLanguage();
		if (StringUtils.isNotBlank(l)) {
			sdoc.addField(IndexField.LANGUAGE.getFieldName(), l);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// Set without a blank check; a module indexed without a language passes on whatever
		// getFieldValue returns.
		record.setPublisher(populator.getFieldValue(IndexField.LANGUAGE));
	}

	@Override
	public void addSearchClauses(ModuleSearchCriteria wrapper, Multimap<Occur, QueryClause> multimap) {
		// Only a non-blank language id adds criteria, and it is recorded on the wrapper against
		// LANGUAGE.
		if (StringUtils.isNotBlank(wrapper.getLanguageId())) {
			wrapper.addFieldCriteria(IndexField.LANGUAGE, wrapper.getLanguageId());
		}
	}
}
