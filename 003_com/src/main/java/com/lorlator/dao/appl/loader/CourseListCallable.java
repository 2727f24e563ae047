/*
 * Wraps a course query as an unchecked callable, where each call asks the owning context's
 * executor for courses matching that context's current codes and statuses.
 */
package com.lorlator.dao.appl.loader;

import com.lorlator.dao.appl.course.Course;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.List;

class CourseListCallable implements UncheckedCallable<List<Course>> {

  CourseListCallable(final CourseContext owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final List<Course> call() {
    return owner.executor.queryCourses(CourseContext.courseCodes(owner), CourseContext.courseStatuses(owner));
  }

  final CourseContext owner;
}
