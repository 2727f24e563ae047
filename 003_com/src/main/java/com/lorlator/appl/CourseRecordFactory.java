/*
 * Builds a CourseRecord from one search hit. The constructor takes the core values, and then each
 * CourseSearchField, in declaration order, fills in its own part through the populator.
 */
package com.lorlator.appl;

import com.lorlator.core.index.ResourceKeys;
import com.lorlator.core.index.course.CourseSearchField;
import com.lorlator.core.index.course.CourseSearchResult;
import com.lorlator.dao.record.CourseRecord;

/**
 * RecordFactory for course search results
 */
final class CourseRecordFactory implements RecordFactory<CourseSearchField, CourseRecord, CourseSearchResult> {
	@Override
	public CourseRecord create(ObjectResultPopulator<CourseSearchField, CourseRecord, CourseSearchResult> resultPopulator,
							   String resourceKey, String identifier, String name, boolean archived,
							   String languageCode, Integer anaId) {
		CourseRecord result = new CourseRecord(identifier, name, languageCode, archived);
		// The bare key is derived once and shared by every field in the loop below, so no field
		// has to strip the key itself.
		String bareResourceKey = ResourceKeys.bareKey(resourceKey);
		// Visiting values() means a newly added CourseSearchField constant takes part without any
		// change here.
		for (CourseSearchField value : CourseSearchField.values()) {
			value.populate(result, resultPopulator, bareResourceKey);
		}
		return result;
	}
}
