/*
 * Indexes a user's HR manager name as a plain field and a lowercased sort field in Lucene or Solr
 * when it is not blank, and restores the plain value into a UserRecord.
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

public class HrManagerNameField implements DocumentFieldWriter {

	@Override
	public void addToDocument(final User user, final Document doc) {
		if (StringUtils.isNotBlank(user.getHrManagerName())) {
			doc.add(IndexField.HR_MANAGER_NAME.createField(user.getHrManagerName()));
			// The sort copy is lowercased with the default locale, so "de Vries" and "De Vries"
			// sort together instead of apart by case.
			doc.add(IndexField.HR_MANAGER_NAME.createSortField(user.getHrManagerName().toLowerCase()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getHrManagerName())) {
			doc.addField(IndexField.HR_MANAGER_NAME.getName(), user.getHrManagerName());
			doc.addField(IndexField.HR_MANAGER_NAME.getSortName(), user.getHrManagerName().toLowerCase());
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		// stripToEmpty trims the stored name and maps a missing field to an empty string before it
		// is set on the record.
		result.setHrManagerName(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.HR_MANAGER_NAME)));
	}
}
