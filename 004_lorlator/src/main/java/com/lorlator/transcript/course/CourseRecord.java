/*
 * Holds a course's name, code, description, status and required flag in public fields so the
 * summary can be serialized.
 */
package com.lorlator.transcript.course;

import com.lorlator.appl.course.CourseStatus;

import java.io.Serializable;

/**
 * Serializable course summary held in public fields.
 */
public final class CourseRecord implements Serializable {
  private static final long serialVersionUID = -7460295823425524768L;

  public String name;

  public String code;

  public String description;

  public CourseStatus status;

  public boolean required;
}
