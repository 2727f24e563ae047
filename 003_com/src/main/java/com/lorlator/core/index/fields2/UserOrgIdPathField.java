/*
 * Writes a user's organisation id path into Lucene or Solr documents when it is not blank. When a
 * record is populated, it takes the leaf org id from the result and passes it to resolveCached,
 * inherited from CachedLookup, and stores the result on the record.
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

public class UserOrgIdPathField extends CachedLookup implements DocumentFieldWriter {

	@Override
	public void addToDocument(final User user, final Document doc) {
		// A null or whitespace-only path adds no field on either the Lucene or the Solr path.
		if (StringUtils.isNotBlank(user.getOrgIdPath())) {
			doc.add(IndexField.USER_ORG_ID_PATH.createField(StringUtils.defaultString(user.getOrgIdPath())));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getOrgIdPath())) {
			doc.addField(IndexField.USER_ORG_ID_PATH.getName(), StringUtils.defaultString(user.getOrgIdPath()));
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		// stripToEmpty makes a missing leaf org id an empty string before the lookup, so
		// resolveCached never receives null from this call.
		final String orgId = StringUtils.stripToEmpty(rp.getFieldValue(IndexField.LEAF_ORG_ID));
		result.setState(resolveCached(IndexField.USER_ORG_ID_PATH, lookups, rp, orgId));
	}
}
