/*
 * Maps a course key to its class id and ignores the section id; the constructor argument is not
 * kept.
 */
package com.lorlator.appl.tincan;

import com.google.common.base.Function;
import com.lorlator.view.course.model.CourseKey;

class EnrollmentNameFunction implements Function<CourseKey, String> {

  EnrollmentNameFunction(AbstractEntryBuilder outer) {
  }

  @Override
  public String apply(CourseKey input) {
    return input.getClassId();
  }

}
