package com.lorlator.appl.course.completion;

import com.lorlator.util.ChoiceItem;

/**
 * The content of a course as an importer built it from its files, ready to be imported.
 */
public interface ContentPathBuilder {

	/**
	 * The id and title the course is imported under unless others are given.
	 */
	ChoiceItem defaultTitleAndId();
}
