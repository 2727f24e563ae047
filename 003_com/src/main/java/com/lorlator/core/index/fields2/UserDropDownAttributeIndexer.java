/*
 * Indexes a user's drop-down attribute values from the plain attribute map under
 * USER_ATTRIBUTE_DROP_DOWN, with the attribute number as the sub-key, and reads them back into the
 * record by number. multiSelect is true here. It is passed as the useHash flag on write and as the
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

public class UserDropDownAttributeIndexer extends DynamicAttributeIndexer implements DocumentFieldWriter {
	
	private final boolean multiSelect = true;
	
	@Override
	public void addToDocument(User user, Document doc) {
		// For example, a map entry 2 to "red" becomes value "red" under sub-key "2".
		addMapEntries(user, IndexField.USER_ATTRIBUTE_DROP_DOWN, IndexFieldWriterFactory.forDocument(doc), multiSelect);
	}
	
	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		addMapEntries(user, IndexField.USER_ATTRIBUTE_DROP_DOWN, IndexFieldWriterFactory.forSolrDocument(doc), multiSelect);
	}
	
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		// Only numbers 1 through 8 are read back, so the value under "2" goes back into slot 2 of
		// the record as a multi-select value.
		addIndexedValues(userRecord, rp, IndexField.USER_ATTRIBUTE_DROP_DOWN, multiSelect);
	}
	
	@Override
	public boolean isDynamicAttribute() {
		return true;
	}

}
