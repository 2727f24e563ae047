/*
 * Loads course records keyed by string as an unchecked callable, reading ids and names from the
 * owning context on each call so later context changes are seen.
 */
package com.lorlator.dao.appl.loader;

import com.lorlator.dao.competency.CourseRecord;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.Map;

class CourseMapCallable implements UncheckedCallable<Map<String, CourseRecord>> {

  CourseMapCallable(final CourseContext owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final Map<String, CourseRecord> call() {
    // The ids go in as a set, so repeated ids collapse into one.
    return LoaderUtil.loadCourseMap(owner.executor, LoaderUtil.toSet(CourseContext.courseIds(owner)),
        CourseContext.courseNames(owner));
  }

  final CourseContext owner;
}
