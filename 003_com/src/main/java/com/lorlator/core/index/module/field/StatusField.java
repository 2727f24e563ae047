/*
 * Indexes a module entry's status in Lucene and Solr, both as a searchable field and as a sort
 * field. Filters searches by enrollment status codes and maps the stored status back to an
 * EnrollmentStatus on the candidate's region. Both directions treat the status as an integer code:
 * reading parses the stored text, and searching converts statuses with
 * EnrollmentStatus.TO_STATUS_CD.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Validate;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class StatusField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String status = moduleIndexEntry.getStatus(); 
        
		if (StringUtils.isNotBlank(status)) {
            document.add(IndexField.STATUS.toIndexable(status));
            // The sort field is written together with the search field, and only for non-blank
            // statuses, so results can be ordered by status.
            document.add(IndexField.STATUS.toSortField(status));
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// Integer.valueOf throws NumberFormatException when the stored value is missing or not a
		// whole number. For example, "3" becomes 3, which is then passed to fromCode.
		candidate.setRegion(EnrollmentStatus.fromCode(Integer.valueOf(resultPopulator.getFieldValue(IndexField.STATUS))));
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String status = moduleIndexEntry.getStatus(); 
        
		if (StringUtils.isNotBlank(status)) {
            document.addField(IndexField.STATUS.getSolrName(), status);
            // StringUtils.lowerCase makes the Solr sort value lowercase, so case differences do
            // not affect ordering.
            document.addField(IndexField.STATUS.getSortName(), StringUtils.lowerCase(status));
		}
	}	

	@Override
	public void addSearchClauses(ModuleSearchCriteria moduleSearchCriteria, Multimap<Occur, QueryClause> addTo) {
		if (!Validate.isEmpty(moduleSearchCriteria.getEnrollmentStatuses())) {
			// Each requested status is turned into its code, and toSet drops duplicates, so two
			// statuses sharing a code yield one entry.
			ImmutableSet<Integer> codes = FluentIterable.from(moduleSearchCriteria.getEnrollmentStatuses())
					.transform(EnrollmentStatus.TO_STATUS_CD)
					.toSet();

			moduleSearchCriteria.addFieldCriteria(IndexField.STATUS, codes);
		}
	}
}
