/*
 * Turns one resource search hit into a ResourceRecord. The core values are set at construction,
 * and then every ResourceSearchField populates the record through the populator in declaration
 * order.
 */
package com.lorlator.appl;

import com.lorlator.core.index.ResourceKeys;
import com.lorlator.core.index.resource.ResourceSearchField;
import com.lorlator.core.index.resource.ResourceSearchResult;
import com.lorlator.dao.record.ResourceRecord;

/**
 * RecordFactory for resource search results
 */
final class ResourceRecordFactory implements RecordFactory<ResourceSearchField, ResourceRecord, ResourceSearchResult> {
	@Override
	public ResourceRecord create(ObjectResultPopulator<ResourceSearchField, ResourceRecord, ResourceSearchResult> resultPopulator,
			String resourceKey, String identifier, String name, boolean archived,
			String languageCode, Integer anaId) {
		ResourceRecord result = new ResourceRecord(identifier, name, languageCode, archived);
		// Computed once before the loop so each field receives the same bare key.
		String bareResourceKey = ResourceKeys.bareKey(resourceKey);
		for (ResourceSearchField value : ResourceSearchField.values()) {
			value.populate(result, resultPopulator, bareResourceKey);
		}
		// Returned only after every field's populate call has run on it.
		return result;
	}
}
