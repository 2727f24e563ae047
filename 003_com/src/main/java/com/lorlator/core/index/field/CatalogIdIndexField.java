/*
 * Handles the catalog id field of job profile documents. Indexing formats the item's numeric id
 * with CatalogIds and writes it to Lucene or Solr, and reading parses the stored string back into
 * the result. When a search request carries a valid catalog id, addFilters records a sort clause
 * keyed by the catalog's permission key, which buildQuery later turns into a clause of the query.
 */
package com.lorlator.core.index.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.CatalogAccess;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.comp.CatalogIds;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class CatalogIdIndexField extends JobProfileIndexField {
	public CatalogIdIndexField() {
	}

	@Override
	public void applyToResult(CIndexResult result,
			ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> recordPopulator, JobProfile2 jobProfile2) {
		// The value comes from the stored document through the populator, not from the JobProfile2
		// argument.
		String catalogId = recordPopulator.getFieldValue(this.getIndexField());
		result.setCatalogId(CatalogIds.parse(catalogId));
	}

	@Override
	protected CIndexField getIndexField() {
		return CIndexField.CATALOG_ID;
	}

	@Override
	public void addToDocument(JobProfileItem jobProfileItem, Document document) {
		// getId returns the int id as text, so parseInt turns it back into an int. Both backends
		// then go through formatCatalogId and store the same formatted value.
		document.add(
				this.getIndexField().toLuceneField(new String[] { formatCatalogId(Integer.parseInt(jobProfileItem.getId())) }));
	}

	@Override
	public void addToSolrDocument(JobProfileItem ins, SolrInputDocument doc) {
		doc.addField(this.getIndexField().getFieldName(), formatCatalogId(Integer.parseInt(ins.getId())));
	}

	public static String formatCatalogId(int catalogId) {
		return CatalogIds.format(catalogId);
	}

	@Override
	public void addFilters(JobProfileSearchRequest request, Multimap<Occur, QueryClause> filterFields) {
		// A null or invalid catalog id adds no sort clause, so the search is not limited to a
		// catalog.
		if (request.getCatalogId() != null && CatalogAccess.Validator.isValid(request.getCatalogId())) {
			request.addSortClause(this.getIndexField(), PermissionChecker.keyFor(ObjectType.JOB_PROFILE_CATALOG,
					request.getCatalogId()));
		}
	}
}
