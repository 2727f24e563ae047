/*
 * Writes a user's DA_ID value into a Lucene or Solr document when it is not blank, reads it back
 * into a UserRecord, and reports the indexed field name through NamedFieldIndexer.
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

public class DaIdField implements DocumentFieldWriter, NamedFieldIndexer {

	@Override
	public void addToDocument(final User user, final Document doc) {
		// isNotBlank rejects null, empty and whitespace-only ids, so such users get no DA_ID field
		// at all rather than an empty one.
		if (StringUtils.isNotBlank(user.getDaId())) {
			doc.add(IndexField.DA_ID.createField(user.getDaId()));
		}
	}

	@Override
	public void addToSolrDocument(final User user, SolrInputDocument doc) {
		if (StringUtils.isNotBlank(user.getDaId())) {
			doc.addField(IndexField.DA_ID.getName(), user.getDaId());
		}
	}

	@Override
	public void populateUser(final UserRecord user, ResultPopulator<IndexField, UserRecord> rp,
			final Map<IndexField, Cache<String, String>> lookups, final AppCache lookupContext) {
		user.setNotes(StringUtils.stripToEmpty(rp.getFieldValue(IndexField.DA_ID)));
	}

	/**
	 * Returns the same name that addToSolrDocument writes under.
	 */
	@Override
	public String getFieldName() {
		return IndexField.DA_ID.getName();
	}
}
