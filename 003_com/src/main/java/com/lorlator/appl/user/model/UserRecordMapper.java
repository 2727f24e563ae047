/*
 * Guava Function that builds a CourseOverview from one Course. The label comes from
 * SignatureUtils.buildLabel using the held context and connection. Title and start and end dates
 * are copied from the course, and the user name and id come from the account fixed at
 * construction. The same user is therefore stamped on every overview this instance produces.
 */
package com.lorlator.appl.user.model;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.Course;
import com.lorlator.appl.exchange.SignatureUtils;
import com.lorlator.appl.overview.item.CourseOverview;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

class UserRecordMapper implements Function<Course, CourseOverview>
{
	final ContextManager services;
	/**
	 * Held here, not opened or closed. It must stay open for as long as apply is called, because
	 * each call passes it to buildLabel.
	 */
	final Connection connection;
	final UserAccount user;
	final UserRecordProvider owner;

	UserRecordMapper(UserRecordProvider paramUserRecordProvider, ContextManager paramAppContext, Connection paramConnection, UserAccount paramUserAccount)
	{
		this.owner = paramUserRecordProvider; this.services = paramAppContext; this.connection = paramConnection; this.user = paramUserAccount;
	}

	@Override
	public CourseOverview apply(Course paramCourse)
	{
		// A fresh overview for each call, so results from separate courses share no state.
		CourseOverview localCourseOverview = new CourseOverview();

		localCourseOverview.setLabel(SignatureUtils.buildLabel(this.services, this.connection, paramCourse));
		localCourseOverview.setTitle(paramCourse.getTitle());
		localCourseOverview.setStartDate(paramCourse.getStartDate());
		localCourseOverview.setEndDate(paramCourse.getEndDate());

		localCourseOverview.setUserName(this.user.getUserName());
		localCourseOverview.setUserId(this.user.getUserId());

		return localCourseOverview;
	}
}
