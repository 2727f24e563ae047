/*
 * Checked exception with no message or state; only the implicit constructor.
 */
package com.lorlator.appl.course;

public final class CourseAccessException extends Exception
{
    // -------------------------------------------------------------------------
    private static final long serialVersionUID = 1L;
}
