/*
 * Checked exception with no data; callers tell it apart only by type.
 */
package com.lorlator.appl.course.approval;

public final class CapacityException extends Exception {

  private static final long serialVersionUID = 1L;

}
