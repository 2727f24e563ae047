/*
 * Checked exception for course failures, created either with no detail or with a message that is
 * passed to Exception and read back through getMessage.
 */
package com.lorlator.appl.course;

public final class CourseFailureException extends Exception
{
    // -------------------------------------------------------------------------
    private static final long serialVersionUID = -3638294208980008268L;

    // -------------------------------------------------------------------------
    public CourseFailureException()
    {
    }

    // -------------------------------------------------------------------------
    public CourseFailureException(String message)
    {
        super(message);
    }
}
