package com.lorlator.tasks;

/**
 * The configuration a scheduled task is run with; it travels with the task's {@link TaskKey}
 * without taking part in the key.
 */
public class TaskConfig {
}
