package com.lorlator.tx.catalog.importer.batch;

import com.lorlator.appl.course.completion.ContentPathBuilder;

/**
 * One course of a batch import: the content built from its files and the key of the files it was
 * built from.
 */
public class BatchItem {

	private final ContentPathBuilder course;
	private final String key;

	/**
	 * Neither argument is checked. getCourse returns the builder as given, null included.
	 */
	public BatchItem(ContentPathBuilder course, String key) {
		this.course = course;
		this.key = key;
	}

	public ContentPathBuilder getCourse() {
		return course;
	}
}
