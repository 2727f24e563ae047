package com.lorlator.appl.learningpath;

/**
 * Owner of the learning path load tasks (LearningPathInitTask); the report flags hold one.
 */
public class JdbcExecutor
{
}
