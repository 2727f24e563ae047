/*
 * Stores the record's expiry time as epoch milliseconds under END_DATE, with -1 when no expiry is
 * set, and turns the stored value back into the hit's end date.
 */
package com.lorlator.core.index.module.fields;

import com.lorlator.appl.AttributeApplier;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class EndDateField extends ModuleIndexer {
	@Override
	public void addToDocument(ModuleRecord record, Document doc) {
		// -1 is indexed when no end date is set
		long expiration = -1L;

		if (!EKPDate.isNull(record.getExpiresAt())) {
			expiration = record.getExpiresAt().getTime();
		}
		// Lucene gets the number as text, e.g. "1000" for a time of 1000 ms, while the Solr method
		// adds the long itself.
		doc.add(FieldKey.END_DATE.createField(String.valueOf(expiration)));
	}

	@Override
	public void addToSolrDocument(ModuleRecord record, SolrInputDocument solrDoc) {
		long expiration = -1L;
		if (!EKPDate.isNull(record.getExpiresAt())) {
			expiration = record.getExpiresAt().getTime();
		}
		solrDoc.addField(FieldKey.END_DATE.getFieldName(), expiration);
	}

	@Override
	public void populateResult(SearchHit doc, AttributeApplier<FieldKey, SearchHit> fieldHandler) {
		String attr = fieldHandler.getValue(FieldKey.END_DATE);

		if (StringUtils.isNotBlank(attr)) {
			// A stored "-1" passes the blank check and becomes Timestamp(-1); non-numeric text
			// makes parseLong throw.
			doc.setEndDate(new Timestamp(Long.parseLong(attr)));
		}
	}
}
