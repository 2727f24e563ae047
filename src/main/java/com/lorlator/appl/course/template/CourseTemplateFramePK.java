package com.lorlator.appl.course.template;

import com.lorlator.appl.course.template.base.BaseCourseTemplateFramePK;

/**
 * The key of a frame of a course template: the frame id within its template.
 */
public class CourseTemplateFramePK extends BaseCourseTemplateFramePK
{
	private static final long serialVersionUID = 1L;

	public CourseTemplateFramePK () {}

	public CourseTemplateFramePK (Integer frameId, CourseTemplate id)
	{
		// The base class holds both key parts, frame id first and then the owning template.
		super(frameId, id);
	}
}
