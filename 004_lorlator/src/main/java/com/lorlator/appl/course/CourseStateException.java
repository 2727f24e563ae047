/*
 * Checked exception with no message or state; only the implicit constructor.
 */
package com.lorlator.appl.course;

public final class CourseStateException extends Exception
{
    private static final long serialVersionUID = 6745237362692130188L;
}
