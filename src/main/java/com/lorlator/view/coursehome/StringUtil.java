package com.lorlator.view.coursehome;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

/**
 * Builds the view of the part of a course's learning space the course home page shows.
 */
public interface StringUtil {

	Element buildView(ViewContext context);
}
