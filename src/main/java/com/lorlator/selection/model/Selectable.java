package com.lorlator.selection.model;

/**
 * Something an enrollment limit can be set for and a user can be matched against, such as a job
 * profile; matches compare selectables by equality.
 */
public interface Selectable {
}
