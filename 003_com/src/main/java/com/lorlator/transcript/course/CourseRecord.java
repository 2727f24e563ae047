/*
 * Serializable holder of a course's id, title, code, status and archived flag, all kept in public
 * mutable fields.
 */
package com.lorlator.transcript.course;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;

public final class CourseRecord implements Serializable {
  private static final long serialVersionUID = -7460295823425524768L;

  public String courseId;
  public String title;
  public String code;
  public CourseStatus status;
  public boolean archived;
}
