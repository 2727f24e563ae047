package com.lorlator.appl.course.completion;

import com.lorlator.appl.content.ContentOrganization;
import com.lorlator.appl.course.CourseOrganization;

/**
 * CourseReference pairs a course with its content organization.
 */
public class CourseReference {
  /** Owner. */
  final GuardFlags parent;

  /** Course organization. */
  public final ContentOrganization organization;

  /** Course details. */
  public final CourseOrganization course;

  /** Is the course required. */
  public final boolean required;

  /**
   * Stores all four values as given, with no null checks, so a null organization or course
   * surfaces only where a caller reads it.
   */
  public CourseReference(
      GuardFlags parent,
      ContentOrganization organization,
      CourseOrganization course,
      boolean required) {
    super();
    this.parent = parent;
    this.organization = organization;
    this.course = course;
    this.required = required;
  }
}
