/*
 * Record of a course entry built in a single constructor call. All fields are public and final
 * except detail, which callers can reassign after construction.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

public final class CourseRecord {

  public final String courseId;
  public final String courseTitle;
  public final Module term;
  public final String sectionCode;
  public final CourseStatus gradingScheme;
  public ActionType detail;

  /**
   * Parameters map by position, not by name: navLabel fills courseId and previewDescription fills
   * courseTitle.
   */
  public CourseRecord(String navLabel, String previewDescription, Module term, String sectionCode, CourseStatus gradingScheme, ActionType detail) {
    this.courseId = navLabel;
    this.courseTitle = previewDescription;
    this.term = term;
    this.sectionCode = sectionCode;
    this.gradingScheme = gradingScheme;
    this.detail = detail;
  }

}
