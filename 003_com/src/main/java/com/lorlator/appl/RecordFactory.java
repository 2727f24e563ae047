package com.lorlator.appl;

import com.lorlator.core.index.Highlightable;
import com.lorlator.core.index.course.CourseSearchField;
import com.lorlator.core.index.course.CourseSearchResult;
import com.lorlator.core.index.indexed.IndexSearchField;
import com.lorlator.core.index.indexed.IndexSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.IndexField;
import com.lorlator.core.index.resource.ResourceSearchField;
import com.lorlator.core.index.resource.ResourceSearchResult;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.binding.LocalizedEntity;
import com.lorlator.dao.record.CourseRecord;
import com.lorlator.dao.record.IndexRecord;
import com.lorlator.dao.record.ResourceRecord;

/**
 * A factory for generating the domain objects represented in search results
 * @param <F> the target search field definitions class
 * @param <B> the base record
 * @param <R> the search result type
 */
public interface RecordFactory<F extends Highlightable<F, B, R>, B extends LocalizedEntity<?>, R extends IndexResult> {
	/**
	 * Create a new record initialized with the specified values and using the specified populator
	 * @param resultPopulator the populator to perform extra initialization
	 * @param resourceKey the resource key
	 * @param identifier the id
	 * @param name the name
	 * @param archived whether the record is archived
	 * @param languageCode the language code
	 * @param anaId an id
	 * @return the new record
	 */
	public B create(ObjectResultPopulator<F, B, R> resultPopulator, String resourceKey, String identifier,
					String name, boolean archived, String languageCode, Integer anaId);

	public static final RecordFactory<IndexField, LearningObject, LearningObjectSearchResult> MODULE_FACTORY = new ModuleRecordFactory();
	public static final RecordFactory<IndexSearchField, IndexRecord, IndexSearchResult> INDEX_FACTORY = new IndexRecordFactory();
	public static final RecordFactory<CourseSearchField, CourseRecord, CourseSearchResult> COURSE_FACTORY = new CourseRecordFactory();
	public static final RecordFactory<ResourceSearchField, ResourceRecord, ResourceSearchResult> RESOURCE_FACTORY = new ResourceRecordFactory();
}
