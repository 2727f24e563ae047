package com.lorlator.appl.tincan;

/**
 * The part a participant plays in a Tin Can statement.
 */
public enum ObjectType {
    /**
     * ACTOR is its only constant.
     */
    ACTOR
}
