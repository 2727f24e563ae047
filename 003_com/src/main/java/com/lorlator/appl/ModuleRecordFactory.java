/*
 * Creates a LearningObject for a module search hit. The constructor takes the core values plus
 * anaId, and then each IndexField constant adds its part through the populator using the bare
 * resource key.
 */
package com.lorlator.appl;

import com.lorlator.core.index.ResourceKeys;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.IndexField;
import com.lorlator.dao.binding.LearningObject;

/**
 * RecordFactory for module search results
 */
final class ModuleRecordFactory implements RecordFactory<IndexField, LearningObject, LearningObjectSearchResult> {

	@Override
	public LearningObject create(ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> resultPopulator,
			String resourceKey, String identifier, String name, boolean archived, String languageCode,
			Integer anaId) {
		LearningObject result = new LearningObject(identifier, name, languageCode, archived, anaId, null);
		// Derived once so each IndexField sees the same key.
		String bareResourceKey = ResourceKeys.bareKey(resourceKey);

		// Iterating values() means a new IndexField constant takes part automatically.
		for (IndexField value : IndexField.values()) {
			value.populate(result, resultPopulator, bareResourceKey);
		}

		return result;
	}

}
