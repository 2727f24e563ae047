package com.lorlator.appl.manager.progress;

/**
 * A user's progress in an enrollment, as kept in a user profile.
 */
public class Enrollment {
}
