/*
 * Writes each of the record's tags as a separate INSTRUCTOR_IDS value, so one document can carry
 * several, and turns the request's category ids into criteria on that field. Search hits get
 * nothing from it.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.Validate;

import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;
import com.lorlator.core.index.ordinal.criteria.IndexedField;

public class InstructorIdsField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		Set<String> instructorIds = record.getTags();
		if (!Validate.isEmpty(instructorIds)) {
			// A set of two tags adds two fields under the same key; Validate.isEmpty guards the
			// empty case first.
			for (String instructorId : instructorIds) {
				doc.add(FieldKey.INSTRUCTOR_IDS.createField(instructorId));
			}
		}
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		Set<String> instructorIds = record.getTags();
		if (!Validate.isEmpty(instructorIds)) {
			for (String instructorId : instructorIds) {
				solrDoc.addField(FieldKey.INSTRUCTOR_IDS.getFieldName(), instructorId);
			}
		}
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {}

	@Override
	public void addCriteria(ModuleSearchRequest request, Multimap<Occur, IndexedField> metaFields) {
		if (!Validate.isEmpty(request.getCategoryIds())) {
			// Criteria are added only for a non-empty collection, and the whole collection is
			// passed at once.
			request.addFieldCriteria(FieldKey.INSTRUCTOR_IDS, request.getCategoryIds());
		}
	}
}
