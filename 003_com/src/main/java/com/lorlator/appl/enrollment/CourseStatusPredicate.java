/*
 * Accepts a CourseInfo only when its module is the INCLUDED constant, compared with ==, so a null
 * module is rejected and a null input throws.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseInfo;

final class CourseStatusPredicate implements Predicate<CourseInfo> {

  @Override
  public boolean apply(CourseInfo input) {
    return input.getModule() == Module.INCLUDED;
  }
}
