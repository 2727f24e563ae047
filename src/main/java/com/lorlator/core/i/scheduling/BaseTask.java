package com.lorlator.core.i.scheduling;

import com.lorlator.core.quartz.AbstractTask;

/**
 * A scheduled task of the application: the scheduler runs it with the application's context and
 * the task's schedule settings, as it runs every {@link AbstractTask}.
 */
public abstract class BaseTask extends AbstractTask {
}
