package com.lorlator.view.course.items;

import com.lorlator.appl.image.ImageContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.option.ViewOption;

/**
 * A flag of a course that its home page shows as a note in the course's header.
 */
public interface CourseNoteItem extends ViewOption {

	/** The note as markup, blank for none. */
	String render(ViewContext context, ImageContext image);
}
