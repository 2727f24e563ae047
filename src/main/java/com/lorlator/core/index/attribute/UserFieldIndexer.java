package com.lorlator.core.index.attribute;

import com.google.common.cache.Cache;
import com.lorlator.appl.RecordPopulator;
import com.lorlator.appl.cache.PopulateContext;
import com.lorlator.appl.user.search.User;
import com.lorlator.appl.user.search.UserRecord;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Writes one attribute of a user to a Lucene or Solr document at index time, and reads it back
 * into a UserRecord from a found document.
 */
public interface UserFieldIndexer {

	void addToDocument(User user, Document doc);

	void addToSolrDocument(User user, SolrInputDocument doc);

	/**
	 * The caches map each field to its own string cache; the populator is raw, hence the
	 * suppressed warning.
	 */
	@SuppressWarnings("rawtypes")
	void applyToUser(UserRecord record, RecordPopulator populator, Map<IndexField, Cache<String, String>> caches,
			PopulateContext context);
}
