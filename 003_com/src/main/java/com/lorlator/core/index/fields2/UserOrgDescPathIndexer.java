/*
 * Indexes a user's organization description path and, on read, fills it in through the per-field
 * cache from CachedLookup, keyed by the leaf organization id. The path is written only when it is
 * not blank.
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

public class UserOrgDescPathIndexer extends CachedLookup implements DocumentFieldWriter {

	@Override
	public void addToDocument(User user, Document doc) {
		if(StringUtils.isNotBlank(user.getOrgDescPath())) {
			doc.add(IndexField.USER_ORG_DESC_PATH.toField(StringUtils.defaultString(user.getOrgDescPath())));
		}
	}
	
	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		if(StringUtils.isNotBlank(user.getOrgDescPath())) {
			doc.addField(IndexField.USER_ORG_DESC_PATH.getName(), StringUtils.defaultString(user.getOrgDescPath()));
		}
	}
	
	// the description path is cached per leaf organization
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		// A missing leaf id becomes "", so every record without a leaf id shares one cache key.
		String leafId = StringUtils.stripToEmpty(rp.getFieldValue(IndexField.LEAF_ORG_ID));

		// For the first record with leaf id "42", the path is read from that result and cached.
		// Later records with "42" take the cached path without reading their own field. A null
		// path is not cached and is read again on the next record.
		String locloc = resolveCached(IndexField.USER_ORG_DESC_PATH, lookups, rp, leafId);
		userRecord.setOrgDescPath(locloc);
	}

}
