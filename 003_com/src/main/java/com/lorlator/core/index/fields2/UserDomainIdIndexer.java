/*
 * Writes the user's domain id into one index field when it is not blank, and gives that field's
 * name through NamedFieldIndexer. Reading results leaves the record untouched, and the interface
 * default keeps this indexer non-dynamic.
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

public class UserDomainIdIndexer implements DocumentFieldWriter, NamedFieldIndexer {
	@Override
	public void addToDocument(User user, Document doc) {
		// A null, empty or whitespace-only domain id adds no field, so such users have no domain
		// id in their document.
		if(StringUtils.isNotBlank(user.getDomainId())) {
			doc.add(IndexField.USER_DOMAIN_ID.toField(user.getDomainId()));
		}
	}

	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		if(StringUtils.isNotBlank(user.getDomainId())) {
			doc.addField(IndexField.USER_DOMAIN_ID.getName(), user.getDomainId());
		}
	}

	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {

	}
	
	@Override
	public String getFieldName() {
		// This name is the same one the Solr path writes under, which keeps lookups by name in
		// step with what is indexed.
		return IndexField.USER_DOMAIN_ID.getName();
	}
	
}
