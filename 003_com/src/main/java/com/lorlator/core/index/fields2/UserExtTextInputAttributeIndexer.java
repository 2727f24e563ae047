/*
 * Indexes a user's extended text-input attribute values under USER_ATTRIBUTE_EXT_TEXT_INPUT, keyed
 * by attribute number, and reads them back for each extended attribute configured in the app
 * cache. multiSelect is false here. It is given as the useHash flag on write and as the
 * multiSelect flag on read.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.IndexFieldWriterFactory;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class UserExtTextInputAttributeIndexer extends DynamicAttributeIndexer implements DocumentFieldWriter {

	private final boolean multiSelect = false;

	@Override
	public void addToDocument(User user, Document doc) {
		// Entries with blank values are skipped, and each key is written as its decimal string, so
		// key 12 becomes "12".
		addExtendedMapEntries(user, IndexField.USER_ATTRIBUTE_EXT_TEXT_INPUT, IndexFieldWriterFactory.forDocument(doc), multiSelect);
	}
	
	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		addExtendedMapEntries(user, IndexField.USER_ATTRIBUTE_EXT_TEXT_INPUT, IndexFieldWriterFactory.forSolrDocument(doc), multiSelect);
	}
	
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		// Values go into the record's alternate slots as single values, and only for keys that the
		// app cache currently lists.
		addKeyedValues(userRecord, rp, appCache, IndexField.USER_ATTRIBUTE_EXT_TEXT_INPUT, multiSelect);
	}
	
	@Override
	public boolean isDynamicAttribute() {
		return true;
	}
}
