package com.lorlator.util.task;

import com.lorlator.util.callable.UncheckedRunnable;

/**
 * A unit of work of a task, run where the task runs it.
 */
public interface RunnableTask extends UncheckedRunnable {
}
