/*
 * Writes a user's free-text dynamic attributes into a Lucene or Solr document under
 * ORG_ATTRIBUTE_FREE_TEXT, using the shared DynamicAttributeIndexer loop. populateUser reads
 * nothing back, and isDynamicAttribute reports true.
 */
package com.lorlator.core.index.fields2;

import com.google.common.cache.Cache;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.AppCache;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.IndexFieldWriterFactory;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class FreeTextAttributeIndexer extends DynamicAttributeIndexer implements DocumentFieldWriter {

	@Override
	public void addToDocument(User user, Document doc) {
		// FREE_TEXT attributes with a blank value, and attributes of every other type, add no
		// field.
		addDynamicAttributes(user, AttributeType.FREE_TEXT, IndexField.ORG_ATTRIBUTE_FREE_TEXT, IndexFieldWriterFactory.forDocument(doc));
	}
	
	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		// The filter is the same as for Lucene, and the values go through a Solr field writer.
		addDynamicAttributes(user, AttributeType.FREE_TEXT, IndexField.ORG_ATTRIBUTE_FREE_TEXT, IndexFieldWriterFactory.forSolrDocument(doc));
	}
	
	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {

	}
	
	@Override
	public boolean isDynamicAttribute() {
		return true;
	}
}
