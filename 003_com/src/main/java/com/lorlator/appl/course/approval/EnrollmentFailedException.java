package com.lorlator.appl.course.approval;

/**
 * Indicates that the enrollment was refused.
 */
public final class EnrollmentFailedException extends Exception {
  private static final long serialVersionUID = -7554949074667381541L;

}
