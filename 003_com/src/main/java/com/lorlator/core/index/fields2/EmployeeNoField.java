/*
 * Indexes a user's employee number as a plain field plus a lowercased sort field in Lucene or
 * Solr, skipping blank numbers, and reads the plain value back into a UserRecord.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EmployeeNoField implements DocumentFieldWriter {
	@Override
	public void addToDocument(final User user, final Document doc) {
		if (StringUtils.isNotBlank(user.getEmployeeNo())) {
			doc.add(IndexField.EMPLOYEE_NO.createField(user.getEmployeeNo()));
			// The sort copy is lowercased, so "A12" and "a13" order as "a12" before "a13" instead
			// of being split by letter case.
			doc.add(IndexField.EMPLOYEE_NO.createSortField(user.getEmployeeNo().toLowerCase()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, final SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getEmployeeNo())) {
			doc.addField(IndexField.EMPLOYEE_NO.getName(), user.getEmployeeNo());
			doc.addField(IndexField.EMPLOYEE_NO.getSortName(), user.getEmployeeNo().toLowerCase());
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		result.setEmployeeNo(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.EMPLOYEE_NO)));
	}
}
