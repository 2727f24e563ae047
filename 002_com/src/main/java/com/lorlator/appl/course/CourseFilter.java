/*
 * Accepts a course entry only when its status is not among the hidden statuses configured in
 * course settings and the visibility checker reports that status as visible.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.lorlator.appl.manager.approval.VisibilityChecker;
import com.lorlator.appl.transcript.TranscriptBuilder;
import com.lorlator.core.ContextManager;

class CourseFilter implements Predicate<CourseEntry>
{
  CourseFilter(final CourseListBuilder builder,ContextManager contextManager, VisibilityChecker visibilityChecker)
  {
	this.builder = builder;
	this.session = contextManager;
	this.checker = visibilityChecker;
  }

  @Override
public boolean apply(CourseEntry courseEntry)
  {
	// The hidden-status predicate is rebuilt from configuration on every call, and a match rejects
	// the entry before the visibility checker is asked.
	if(TranscriptBuilder.visibilityFilter(
		  session.getConfiguration().getCourseSettings().getHiddenStatuses()).apply(
			  courseEntry.getStatus()))
	{
	  return false;
	}
	return checker.isVisible(
		courseEntry.getStatus());
  }
  final VisibilityChecker checker;
  final ContextManager session;
  final CourseListBuilder builder;
}
