/*
 * Copies the stored LANGUAGE value back onto hits and turns the request's sort-field string into a
 * criterion on LANGUAGE, so indexing, reading and querying all use the one key.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.core.index.ordinal.criteria.IndexedField;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * The record's language is stored under LANGUAGE, and only when it is not blank.
 */
public class LanguageField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String language = record.getLanguage();

		if (StringUtils.isNotBlank(language)) {
			doc.add(FieldKey.LANGUAGE.createField(language));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String language = record.getLanguage();

		if (StringUtils.isNotBlank(language)) {
			solrDoc.addField(FieldKey.LANGUAGE.getFieldName(), language);
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		// The value is set as returned, without trimming.
		doc.setLanguage(fieldHandler.getValue(FieldKey.LANGUAGE));
	}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<Occur, IndexedField> metaFields) {
		String credit = request.getSortField();

		// A blank sort field adds no criterion; otherwise getSortField is read a second time and
		// that value becomes the LANGUAGE criterion.
		if (StringUtils.isNotBlank(credit)) {
			request.addFieldCriteria(FieldKey.LANGUAGE, request.getSortField());
		}
	}
}
