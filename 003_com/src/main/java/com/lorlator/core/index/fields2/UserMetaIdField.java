/*
 * Indexes a user's meta id in Lucene as a plain field and a key field, and in Solr as the plain
 * field only. It reads the id back into a UserRecord and, when a search is built, adds a query hit
 * for the id field.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.appl.user.search.UserSearchQuery;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class UserMetaIdField implements DocumentFieldWriter {

	@Override
	public void addToDocument(final User user, final Document doc) {
		String oid = user.getMetaId();
		if (StringUtils.isNotBlank(oid)) {
			doc.add(IndexField.USER_META_ID.createField(oid));
			// The key field is a second Lucene field built from the same id by createKeyField, and
			// the Solr path has no counterpart to it.
			doc.add(IndexField.USER_META_ID.createKeyField(oid));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		String oid = user.getMetaId();
		if (StringUtils.isNotBlank(oid)) {
			doc.addField(IndexField.USER_META_ID.getName(), oid);
		}
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		// stripToEmpty makes a missing id an empty string, so the record's meta id is never null
		// from this call.
		result.setMetaId(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.USER_META_ID)));
	}

	/**
	 * Registers USER_META_ID with the query's field set through addHit and adds nothing to target.
	 */
	@Override
	public void addQueryClauses(final UserSearchQuery query, final Multimap<BooleanClause.Occur, QueryClause> target) {
		query.addHit(IndexField.USER_META_ID, query.getFieldSet());
	}
}
