package com.lorlator.appl;

import com.lorlator.core.index.ResourceKeys;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.ModuleSearchField;
import com.lorlator.dao.record.ModuleRecord;

/**
 * RecordFactory for module search results
 */
final class ModuleRecordFactory implements RecordFactory<ModuleSearchField, ModuleRecord, LearningObjectSearchResult> {

	@Override
	public ModuleRecord create(ObjectResultPopulator<ModuleSearchField, ModuleRecord, LearningObjectSearchResult> resultPopulator,
			String resourceKey, String identifier, String name, boolean archived, String languageCode,
			Integer anaId) {
		ModuleRecord result = new ModuleRecord(identifier, name, languageCode, archived, anaId, null);
		String bareResourceKey = ResourceKeys.bareKey(resourceKey);

		for (ModuleSearchField value : ModuleSearchField.values()) {
			value.populate(result, resultPopulator, bareResourceKey);
		}

		return result;
	}

}
