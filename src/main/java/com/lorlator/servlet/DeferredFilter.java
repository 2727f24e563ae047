package com.lorlator.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Starts the filter named by the init parameter "class" on the first request it filters, so that
 * a filter whose class or set-up fails fails only the requests that reach it (answered 500,
 * naming the class) and not the start of the application. A failed start is not retried.
 */
public final class DeferredFilter implements Filter
{
	private FilterConfig config;
	
	private Filter filter;
	
	private Throwable failure;
	
	@Override
	public void init(final FilterConfig filterConfig)
	{
		// The config is only kept here; the real filter is built on the first request.
		this.config = filterConfig;
	}
	
	@Override
	public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
		throws IOException, ServletException
	{
		// After a failure, target stays null for good, so every later request gets the same 500.
		final Filter target = target();
		if (target == null)
		{
			InitFailure.answer(response, "Filter " + config.getFilterName(), this.failure);
			return;
		}
		target.doFilter(request, response, chain);
	}
	
	/**
	 * This is synchronized so concurrent first requests build and initialise the filter only once.
	 */
	private synchronized Filter target()
	{
		if (this.filter == null && this.failure == null)
		{
			final String className = config.getInitParameter("class");
			try
			{
				final Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
				// This needs a no-argument constructor that can be called from here; otherwise the
				// reflective error becomes the failure.
				final Filter target = (Filter)type.getDeclaredConstructor().newInstance();
				target.init(config);
				// The filter is assigned only after init succeeds, so a filter that failed to
				// initialise never filters.
				this.filter = target;
			}
			catch (final LinkageError | ReflectiveOperationException | ServletException | RuntimeException e)
			{
				this.failure = e;
				config.getServletContext().log("Filter " + className + ": " + InitFailure.describe(e), e);
			}
		}
		return this.filter;
	}
	
	@Override
	public void destroy()
	{
		final Filter target = this.filter;
		if (target != null)
		{
			target.destroy();
		}
	}
}
