package com.lorlator.view.course.option;

/**
 * An item a course's home page shows in its header (a note or an action of the course).
 */
public interface ViewOption {
}
