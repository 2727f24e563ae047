package com.lorlator.appl.filter;

/**
 * A user linked to a course of a reminder, as a reminder source finds it.
 */
public class UserEntry {
}
