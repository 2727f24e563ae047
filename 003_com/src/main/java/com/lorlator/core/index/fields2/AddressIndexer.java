/*
 * Copies a user's first address line into a search index and back. Both the Lucene and the Solr
 * writer add the field only for non-blank text, and populateUser reads the stored value into a
 * UserRecord.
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

public class AddressIndexer implements DocumentFieldWriter {

	@Override
	public void addToDocument(User userDetails, Document document) {
		String address = userDetails.getAddressLine1();

		// Null or whitespace-only addresses add no field at all, so the document has nothing to
		// match on this field.
		if (StringUtils.isNotBlank(address)) {
			document.add(IndexField.ADDRESS_1.createField(address));
		}

	}

	@Override
	public void addToSolrDocument(User userDetails, SolrInputDocument solrDocument) {
		String address = userDetails.getAddressLine1();

		if (StringUtils.isNotBlank(address)) {
			solrDocument.addField(IndexField.ADDRESS_1.getFieldName(), address);
		}
	}

	@Override
	public void populateUser(
			UserRecord profile, 
			ResultPopulator<IndexField, UserRecord> populator,
			Map<IndexField, Cache<String, String>> cache, 
			AppCache cacheContext) {
		// stripToEmpty trims the stored text and turns null into "", so a user indexed without an
		// address gets "" rather than null.
		profile.setAddress(StringUtils.stripToEmpty(populator.getFieldValue(IndexField.ADDRESS_1)));
	}

}
