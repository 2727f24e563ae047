/*
 * Writes the user's id into the index, reads it back as the record's internal id, and names the id
 * field for lookups by name. A blank id is not indexed at all.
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

public class UserIdIndexer implements DocumentFieldWriter, NamedFieldIndexer {
	
	@Override
	public void addToDocument(User user, Document doc) {
		String id = user.getId();

		if(StringUtils.isNotBlank(id)) {
			doc.add(IndexField.ID.toField(id));
			// Lucene gets the id twice, as a regular field and as a key field, while the Solr path
			// below adds a single value.
			doc.add(IndexField.ID.toKeyField(id));
		}
	}

	@Override
	public void addToSolrDocument(User user, SolrInputDocument doc) {
		String id = user.getId();

		if(StringUtils.isNotBlank(id)) {
			// A blank id adds no Solr field, which matches the Lucene path.
			doc.addField(IndexField.ID.getName(), id);
		}
	}

	@Override
	public void populateUser(UserRecord userRecord, ResultPopulator<IndexField, UserRecord> rp, Map<IndexField, Cache<String, String>> lookups, AppCache appCache) {
		// stripToEmpty trims the value and turns a missing id into "", so the record never holds
		// null. For example, " u1 " becomes "u1".
		userRecord.setInternalId(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.ID)));
	}

	@Override
	public String getFieldName() {
		return IndexField.ID.getName();
	}

	
}
