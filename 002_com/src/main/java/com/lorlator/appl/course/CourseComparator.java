/*
 * Orders course entries by the sort key each one yields for the shared context manager, comparing
 * those keys with their natural compareTo.
 */
package com.lorlator.appl.course;

import com.lorlator.core.ContextManager;

import java.util.Comparator;

class CourseComparator implements Comparator<CourseEntry>
{
  CourseComparator(final CourseListBuilder builder, ContextManager contextManager)
  {
	this.builder = builder;
	session = contextManager;
  }
  @Override
  public int compare(CourseEntry o1,CourseEntry o2)
  {
	return o1.getSortKey(session).compareTo(o2.getSortKey(session));
  }
  final ContextManager session;
  final CourseListBuilder builder;
}
