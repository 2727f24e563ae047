package com.lorlator.servlet;

import com.lorlator.core.ContextManager;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Builds the application's context when the web application starts and installs it (see
 * {@link ContextManager#current()}, and the servlet context attribute of the same name); shuts it
 * down when the web application stops. The context's class is named by the context parameter
 * "com.lorlator.core.ContextManager"; it is built with its constructor taking the ServletContext,
 * or else its constructor without arguments. When the context cannot be built the application
 * still starts, without a context: the handlers that need one answer that it is missing.
 */
public final class ApplicationContextListener implements ServletContextListener
{
	/** The context parameter naming the class of the application's context. */
	public static final String CONTEXT_CLASS_PARAMETER = ContextManager.class.getName();
	
	@Override
	public void contextInitialized(final ServletContextEvent event)
	{
		final ServletContext servletContext = event.getServletContext();
		final String className = servletContext.getInitParameter(CONTEXT_CLASS_PARAMETER);
		// A blank name counts as none; the name is trimmed before it is loaded.
		if (className == null || className.trim().isEmpty())
		{
			servletContext.log("No class of the application's context is named (context parameter "
				+ CONTEXT_CLASS_PARAMETER + "); the application runs without its context");
			return;
		}
		try
		{
			final ContextManager contextManager = build(className.trim(), servletContext);
			// The context is initialised before it is installed, so nothing reaches it before
			// initialize has finished; if initialize throws, nothing is installed.
			contextManager.initialize();
			ContextManager.setInstance(contextManager);
			servletContext.setAttribute(ContextManager.class.getName(), contextManager);
			servletContext.log("Application context " + className + " started");
		}
		catch (final ReflectiveOperationException | LinkageError | RuntimeException e)
		{
			// The failure is logged and not rethrown, so the web application still starts without
			// a context.
			servletContext.log("The application's context " + className + " could not be built: "
				+ InitFailure.describe(e), e);
		}
	}
	
	private static ContextManager build(final String className, final ServletContext servletContext)
		throws ReflectiveOperationException
	{
		// asSubclass throws ClassCastException for a class that is not a ContextManager; the
		// caller catches it as a RuntimeException.
		final Class<? extends ContextManager> type = Class
			.forName(className, true, Thread.currentThread().getContextClassLoader())
			.asSubclass(ContextManager.class);
		try
		{
			return type.getConstructor(ServletContext.class).newInstance(servletContext);
		}
		catch (final NoSuchMethodException e)
		{
			// Only a missing ServletContext constructor falls back here; an exception thrown
			// inside that constructor propagates.
			return type.getConstructor().newInstance();
		}
	}
	
	@Override
	public void contextDestroyed(final ServletContextEvent event)
	{
		final ContextManager contextManager = ContextManager.getInstance();
		if (contextManager == null)
		{
			return;
		}
		// The context is uninstalled before shutdown, so no request picks up a context that is
		// shutting down.
		event.getServletContext().removeAttribute(ContextManager.class.getName());
		ContextManager.setInstance(null);
		try
		{
			contextManager.shutdown();
		}
		catch (final RuntimeException | LinkageError e)
		{
			// Shutdown errors are logged, so the stop of the web application goes on.
			event.getServletContext().log("The application's context did not shut down cleanly", e);
		}
	}
}
