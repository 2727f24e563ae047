/*
 * Indexes the record's label under ID twice, as given and in lower case, and uses the ID field to
 * add criteria for excluded catalog ids. Reading a hit takes nothing from this field.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.core.index.ordinal.criteria.IndexedField;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class IdField extends ModuleIndexer {

	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		String label = record.getLabel();
		if (StringUtils.isNotBlank(label)) {
			doc.add(FieldKey.ID.createField(label));
			doc.add(FieldKey.ID.createLowerCaseField(label));
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		String label = record.getLabel();
		if (StringUtils.isNotBlank(label)) {
			solrDoc.addField(FieldKey.ID.getFieldName(), label);
			// StringUtils.lowerCase turns e.g. "AbC" into "abc"; the Lucene method leaves the
			// lowering to createLowerCaseField.
			solrDoc.addField(FieldKey.ID.getLowerCaseFieldName(), StringUtils.lowerCase(label));
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<Occur, IndexedField> metaFields) {
		if (CollectionUtils.isNotEmpty(request.getExcludedCatalogIds())) {
			// A null or empty id collection adds no criteria; otherwise the whole collection is
			// attached to ID through the request itself.
			request.addFieldCriteria(FieldKey.ID, request.getExcludedCatalogIds());
		}
	}
}
