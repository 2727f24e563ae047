package com.lorlator.task;

/**
 * The logger of a task run: it gathers the errors, warnings and notes logged while the task runs
 * through a {@link LogCollector} it owns.
 */
class TaskLogger2 {
}
