package com.lorlator.portal.response;

import com.lorlator.jsp.beans.CourseSessionBean;

import java.util.List;

/**
 * The course sessions a session request found.
 */
public class SessionResponse extends Tracker<List<CourseSessionBean>> {
}
