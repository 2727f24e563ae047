package com.lorlator.appl.course.completion;

/**
 * Owner of the course references of a completion check.
 */
class GuardFlags {
}
