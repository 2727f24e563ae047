/*
 * Checked exception that has only the implicit no-argument constructor.
 */
package com.lorlator.appl.course;

public final class CourseDataException extends Exception {
    private static final long serialVersionUID = 1L;
}
