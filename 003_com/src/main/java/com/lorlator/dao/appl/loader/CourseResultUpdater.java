/*
 * Stores a dependency index for the loaded courses in the owning context. For a non-empty list it
 * maps the courses to ids, fetches their tables through a new session cache built from the
 * executor's loader and guard, and stores the index built from those tables.
 */
package com.lorlator.dao.appl.loader;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.dao.appl.course.Course;
import com.lorlator.dao.session.SessionCache;
import com.lorlator.util.Validate;
import com.lorlator.util.callable.UncheckedRunnable;

import java.util.HashMap;
import java.util.List;

class CourseResultUpdater implements UncheckedRunnable {

  CourseResultUpdater(final CourseContext owner, final List courses) {
    super();
    this.owner = owner;
    this.courses = courses;
  }

  @Override
  public final void run() {
    // The offset is read before the emptiness check but is only consulted after a non-empty list
    // has been indexed.
    final int offset = LoaderUtil.offset();
    if (!Validate.isEmpty(courses)) {
      final ImmutableList courseIds = FluentIterable.from(courses).transform(Course.ID_FUNCTION).toList();
      CourseContext.storeClosure(owner, new TransitiveDependencyIndex(
          new SessionCache(owner.executor.loader, owner.executor.guard).getTables(courseIds)));
      // with a zero flag the empty index below is stored as well
      if (offset != 0) {
        return;
      }
    }
    // When the list is empty, this empty index is the only one stored.
    final HashMap map = Maps.newHashMap();
    CourseContext.storeClosure(owner, new TransitiveDependencyIndex(map));
  }

  final CourseContext owner;
  final List courses;
}
