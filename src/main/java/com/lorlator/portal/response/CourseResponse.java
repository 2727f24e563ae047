package com.lorlator.portal.response;

import com.lorlator.jsp.beans.CourseDescriptionBean;

/**
 * The description of the course a course request asked for.
 */
public class CourseResponse extends Tracker<CourseDescriptionBean> {
}
