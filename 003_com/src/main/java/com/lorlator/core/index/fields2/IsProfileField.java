/*
 * Writes the user's profile flag, converted to text by Values.booleanToText, into a Lucene or Solr
 * document on every call and reports its field name. The flag is not read back into a UserRecord.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.util.Values;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IsProfileField implements DocumentFieldWriter, NamedFieldIndexer {
	@Override
	public void addToDocument(final User user, final Document doc) {
		// No blank check is needed because a boolean always has a value, so each document passed
		// here gets this field whether the flag is true or false.
		doc.add(IndexField.IS_PROFILE.createField(Values.booleanToText(user.isProfile())));
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		doc.addField(IndexField.IS_PROFILE.getName(), Values.booleanToText(user.isProfile()));
	}

	@Override
	public String getFieldName() {
		return IndexField.IS_PROFILE.getName();
	}

	@Override
	public void populateUser(final UserRecord result, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		// nothing
	}

}
