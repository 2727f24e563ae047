package com.lorlator.appl.course.delivery;

/**
 * The kind of a course lesson; a prerequisite lesson must be done before the others.
 */
public enum CourseAttributes {
  /**
   * The only kind declared, so code that switches on the kind has no other case.
   */
  PREREQUISITE
}
