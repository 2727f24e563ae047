/*
 * Checked exception that can be created with or without a detail message.
 */
package com.lorlator.appl.course;

public final class CourseMessageException extends Exception {
    private static final long serialVersionUID = -3638294208980008268L;

    public CourseMessageException() {
    }
    
    public CourseMessageException(String message) {
    	super(message);
    }
}
