package com.lorlator.adapters.virtualclassroom.vitero;

/**
 * The state of a virtual classroom session as the adapter reports it: a session built without
 * an explicit state is taken to be in progress.
 */
public enum SessionStatus {
    /**
     * This is the only constant, so every status of this type is in progress.
     */
    IN_PROGRESS
}
