/*
 * Builds an IndexRecord from one search hit. The record is constructed from the core values, and
 * then each IndexSearchField, in declaration order, copies its data in through the populator.
 */
package com.lorlator.appl;

import com.lorlator.core.index.ResourceKeys;
import com.lorlator.core.index.indexed.IndexSearchField;
import com.lorlator.core.index.indexed.IndexSearchResult;
import com.lorlator.dao.record.IndexRecord;

/**
 * RecordFactory for index search results
 */
final class IndexRecordFactory implements RecordFactory<IndexSearchField, IndexRecord, IndexSearchResult> {

	@Override
	public IndexRecord create(ObjectResultPopulator<IndexSearchField, IndexRecord, IndexSearchResult> resultPopulator,
			String resourceKey, String identifier, String name, boolean archived, String languageCode,
			Integer anaId) {
		IndexRecord result = new IndexRecord(identifier, name, languageCode, archived, null);

		// Computed before the loop so every IndexSearchField receives the same bare key.
		String bareResourceKey = ResourceKeys.bareKey(resourceKey);
		// Iterating every constant means a newly added IndexSearchField is populated
		// automatically.
		for (IndexSearchField value : IndexSearchField.values()) {
			value.populate(result, resultPopulator, bareResourceKey);
		}

		return result;
	}
}
