/*
 * Routes each result-set row into a row map owned by the course named by its course key, using the
 * group key to choose that course's own rows or one filter's rows. It also advances the shared
 * ProgressTracker count once per row when no view context is current.
 */
package com.lorlator.dao.rowmap;

import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseRecord;
import com.lorlator.appl.enrollment.ContainerNode;
import com.lorlator.db.RowProcessor;
import com.lorlator.record.RowRecord;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

// Collects rows into the row maps of their courses.  An empty group key selects
// the course's own rows, any other key the rows of the matching filter.
class NestedMapRowCollector implements RowProcessor {

  final Map targets;
  final ProgressTracker parent;
  private static final String rootKey = "";

  NestedMapRowCollector(ProgressTracker parent, Map targets) {
    this.parent = parent;
    this.targets = targets;
  }

  @Override
  public final void processRow(ResultSet set) throws SQLException {
    RowRecord row = RowRecord.from(set);
    // The count is read before the lookup and written back plus one only outside a view context,
    // so a row that finds no destination map still counts.
    int count = ProgressTracker.getCount();
    Course course = (Course) targets.get(row.getCourseKey());
    Map dests = findRows(course, row.getGroupKey());
    if (dests != null) {
      // Within one map, a repeated item key replaces the earlier row.
      dests.put(row.getItemKey(), row);
    }
    if (ViewContext.current() == null) {
      ProgressTracker.setCount(++count);
    }
  }

  private Map<String, RowRecord> findRows(Course course, String key) {
    CourseFilter filter;

    if (course instanceof CourseRecord) {
      CourseRecord otherCourse = (CourseRecord) course;
      if (rootKey.equals(key))
        return otherCourse.getCourseRows();

      filter = (CourseFilter) otherCourse.getFilters().get(key);

    } else if (course.getNavItem() == NavItem.HOME) {
      ContainerNode container = (ContainerNode) course;
      if (rootKey.equals(key))
        return container.getContainerRows();

      filter = (CourseFilter) container.getFilters().get(key);

    } else {
      return null;
    }
    // An unknown group key yields null here, so processRow drops the row.
    return (filter == null) ? null : filter.getRows();
  }
}
