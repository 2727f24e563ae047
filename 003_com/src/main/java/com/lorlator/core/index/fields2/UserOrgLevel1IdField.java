/*
 * Indexes a user's level-1 org id in Lucene or Solr when it is not blank and reports that field
 * name. The value is never restored into a UserRecord because populateUser does nothing.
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

public class UserOrgLevel1IdField implements DocumentFieldWriter, NamedFieldIndexer {

	@Override
	public void addToDocument(final User user, final Document doc) {
		// Null, empty or whitespace-only ids are skipped, so no empty level-1 field is written.
		if (StringUtils.isNotBlank(user.getOrgLevel1Id())) {
			doc.add(IndexField.USER_ORG_LEVEL_1_ID.createField(user.getOrgLevel1Id()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getOrgLevel1Id())) {
			doc.addField(IndexField.USER_ORG_LEVEL_1_ID.getName(), user.getOrgLevel1Id());
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		// nothing to do
	}

	/**
	 * Returns the same name that addToSolrDocument writes under, so callers can address the field
	 * without knowing IndexField.
	 */
	@Override
	public String getFieldName() {
		return IndexField.USER_ORG_LEVEL_1_ID.getName();
	}
}
