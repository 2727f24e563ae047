/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.lorlator.appl.enrollment;

public class EnrollmentException extends Exception {
    private static final long serialVersionUID = 1;

    public EnrollmentException(String message) {
        super(message);
    }
}
