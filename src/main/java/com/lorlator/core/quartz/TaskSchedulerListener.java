package com.lorlator.core.quartz;

import com.lorlator.core.ContextManager;
import com.lorlator.servlet.InitFailure;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Starts the application's scheduled tasks (the default tasks of the application's settings, run
 * by a QuartzTaskScheduler) once the application's context is installed, and stops them when the
 * web application stops. Declared after the listener that builds the context. When the tasks
 * cannot be started the application still starts, without them.
 */
public final class TaskSchedulerListener implements ServletContextListener {

	/** The servlet context attribute that holds the running task scheduler. */
	public static final String SCHEDULER_ATTRIBUTE = QuartzTaskScheduler.class.getName();

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		final ServletContext servletContext = event.getServletContext();
		final ContextManager contextManager = ContextManager.getInstance();
		// With no installed context the tasks are skipped, and the application still starts.
		if (contextManager == null) {
			servletContext.log("No application context: the scheduled tasks are not started");
			return;
		}
		// Declared outside the try so that a scheduler obtained before a failure can still be shut
		// down.
		Scheduler scheduler = null;
		try {
			scheduler = StdSchedulerFactory.getDefaultScheduler();
			final QuartzTaskScheduler taskScheduler = new QuartzTaskScheduler(contextManager.getAppSettings(),
					contextManager, scheduler);
			taskScheduler.startScheduler();
			// Set only after a successful start, so contextDestroyed only finds a scheduler that
			// ran.
			servletContext.setAttribute(SCHEDULER_ATTRIBUTE, taskScheduler);
			servletContext.log("Scheduled tasks started");
		} catch (final SchedulerException | LinkageError | RuntimeException e) {
			servletContext.log("The scheduled tasks could not be started: " + InitFailure.describe(e), e);
			if (scheduler != null) {
				try {
					scheduler.shutdown();
				} catch (final SchedulerException e2) {
					// the scheduler never ran
				}
			}
		}
	}

	@Override
	public void contextDestroyed(final ServletContextEvent event) {
		final Object taskScheduler = event.getServletContext().getAttribute(SCHEDULER_ATTRIBUTE);
		// The attribute is absent when the tasks never started, and then nothing is shut down.
		if (taskScheduler instanceof QuartzTaskScheduler) {
			// Removed first, so a second call finds no scheduler to shut down again.
			event.getServletContext().removeAttribute(SCHEDULER_ATTRIBUTE);
			((QuartzTaskScheduler) taskScheduler).shutdownScheduler();
		}
	}
}
