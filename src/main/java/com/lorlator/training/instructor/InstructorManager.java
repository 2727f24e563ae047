package com.lorlator.training.instructor;

/**
 * Instructor manager; owner of the course links of this package.
 */
class InstructorManager {
}
