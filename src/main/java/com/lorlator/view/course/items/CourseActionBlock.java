package com.lorlator.view.course.items;

import com.lorlator.view.ViewContext;
import com.lorlator.view.course.option.ViewOption;

import org.apache.ecs.Element;

/**
 * A flag of a course that its home page shows as an action in the course's header.
 */
public interface CourseActionBlock extends ViewOption {

	/**
	 * Whether the course's header shows this action at all.
	 */
	boolean isVisible();

	/** The action for the course of the given id. */
	Element render(ViewContext context, String courseId);
}
