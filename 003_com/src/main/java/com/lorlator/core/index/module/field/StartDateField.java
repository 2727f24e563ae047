/*
 * Stores a module entry's start date as epoch milliseconds in Lucene and Solr, using -1 when the
 * date is absent. Turns an optional from/to window in the search criteria into a numeric range
 * criterion. When results are read, the stored value is restored as a timestamp in the candidate's
 * created date.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Range;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class StartDateField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		// EKPDate.isNull decides whether the date is absent, and -1 then marks it, so every entry
		// gets a START_DATE value. Lucene receives the number as decimal text.
		long value = EKPDate.isNull(moduleIndexEntry.getStartDate()) ? -1 : moduleIndexEntry.getStartDate().getTime(); 
		document.add(IndexField.START_DATE.toIndexable(String.valueOf(value)));
	}

	@Override
	public void addSearchClauses(ModuleSearchCriteria moduleSearchCriteria, Multimap<Occur, QueryClause> addTo) {
		if (moduleSearchCriteria.getStartDateFrom() != null || moduleSearchCriteria.getStartDateTo() != null) {
			// Open ends default to 0 and Long.MAX_VALUE. For example, a "to" date alone of 1000 ms
			// gives the range 0 to 1000, whose lower bound lies above the -1 stored for entries
			// without a date.
			long min = moduleSearchCriteria.getStartDateFrom() != null ? moduleSearchCriteria.getStartDateFrom().getTime() : 0;
			long max = moduleSearchCriteria.getStartDateTo() != null ? moduleSearchCriteria.getStartDateTo().getTime() : Long.MAX_VALUE;
			Range<Long> startTimeRange = new Range<>(min, max);
			moduleSearchCriteria.addFieldCriteria(IndexField.START_DATE, startTimeRange);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		String value = resultPopulator.getFieldValue(IndexField.START_DATE);
		// Blank values are skipped, and non-numeric text makes Long.parseLong throw
		// NumberFormatException. A stored -1 passes this check and becomes a timestamp one
		// millisecond before the epoch.
		if (StringUtils.isNotBlank(value)) {
			candidate.setCreatedDate(new Timestamp(Long.parseLong(value)));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		long value = EKPDate.isNull(moduleIndexEntry.getStartDate()) ? -1 : moduleIndexEntry.getStartDate().getTime(); 
        
        // Solr receives the long itself rather than its text form.
        document.addField(IndexField.START_DATE.getSolrName(), value);
	}
}
