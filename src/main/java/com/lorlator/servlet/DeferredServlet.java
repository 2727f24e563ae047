package com.lorlator.servlet;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Starts the servlet named by the init parameter "class" on the first request it serves, so that
 * a servlet whose class or set-up fails fails only the requests that reach it (answered 500,
 * naming the class) and not the start of the application. A failed start is not retried.
 */
public final class DeferredServlet extends GenericServlet
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The fields are transient, so the started servlet and the failure are not serialised with
	 * this one.
	 */
	private transient Servlet servlet;
	
	private transient Throwable failure;
	
	@Override
	public void service(final ServletRequest request, final ServletResponse response)
		throws ServletException, IOException
	{
		final Servlet target = target();
		if (target == null)
		{
			InitFailure.answer(response, "Servlet " + getServletName(), this.failure);
			return;
		}
		target.service(request, response);
	}
	
	/**
	 * This is synchronized so concurrent first requests start the servlet only once; a recorded
	 * failure stops any later attempt.
	 */
	private synchronized Servlet target()
	{
		if (this.servlet == null && this.failure == null)
		{
			final String className = getInitParameter("class");
			try
			{
				final Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
				final Servlet target = (Servlet)type.getDeclaredConstructor().newInstance();
				// The target gets this servlet's config, so it sees the same init parameters,
				// "class" included.
				target.init(getServletConfig());
				// The servlet is assigned only after init returns, so no request reaches a servlet
				// that failed to initialise.
				this.servlet = target;
			}
			catch (final LinkageError | ReflectiveOperationException | ServletException | RuntimeException e)
			{
				this.failure = e;
				log("Servlet " + className + ": " + InitFailure.describe(e), e);
			}
		}
		return this.servlet;
	}
	
	@Override
	public void destroy()
	{
		final Servlet target = this.servlet;
		if (target != null)
		{
			target.destroy();
		}
	}
}
