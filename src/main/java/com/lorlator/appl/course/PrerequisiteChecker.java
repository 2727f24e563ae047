package com.lorlator.appl.course;

/**
 * Owner of the course match predicate (EnrollmentMatchPredicate).
 */
public class PrerequisiteChecker
{
}
