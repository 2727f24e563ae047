package com.lorlator.servlet;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

/**
 * Base of the application's request filters: keeps the filter's configuration and gives the
 * filter the application's context once start-up has installed one.
 */
public abstract class TalentSuiteFilter implements Filter
{
	private FilterConfig filterConfig;
	
	@Override
	public void init(final FilterConfig filterConfig) throws ServletException
	{
		this.filterConfig = filterConfig;
	}
	
	@Override
	public void destroy()
	{
		// Cleared so that a destroyed filter reports null, as before init.
		this.filterConfig = null;
	}
	
	/**
	 * The configuration the container started this filter with, or null before init.
	 */
	protected final FilterConfig getFilterConfig()
	{
		return this.filterConfig;
	}
	
	/**
	 * The application's context; absent while start-up has not installed one (or it failed).
	 */
	protected final Optional<ContextManager> contextManager()
	{
		// Looked up on every call, not kept at init, so a context installed after init is seen.
		return Optional.fromNullable(ContextManager.getInstance());
	}
}
