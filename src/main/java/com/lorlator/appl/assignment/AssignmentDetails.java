package com.lorlator.appl.assignment;

/**
 * The details of a user's assignment that a user workflow applies.
 */
public interface AssignmentDetails {
}
