package com.lorlator.servlet;

import java.io.IOException;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request whose handler class could not be initialised, naming that class.
 */
public final class InitFailure
{
	private InitFailure()
	{
	}
	
	/**
	 * The class whose initialisation failed, as the error (or the first linkage error among its
	 * causes) tells it: the class whose static set-up threw, or the class the JVM could not
	 * initialise or find.
	 */
	public static String describe(final Throwable failure)
	{
		Throwable error = failure;
		// This walks the causes to the first LinkageError; a cause that is the throwable itself
		// ends the walk.
		while (!(error instanceof LinkageError) && error.getCause() != null && error.getCause() != error)
		{
			error = error.getCause();
		}
		if (!(error instanceof LinkageError))
		{
			// With no linkage error among the causes, the failure is described as it was thrown.
			error = failure;
		}
		if (error instanceof ExceptionInInitializerError)
		{
			// The initializer's exception carries the stack of the static block that threw, whose
			// frame is named <clinit>.
			final Throwable cause = error.getCause() == null ? error : error.getCause();
			for (final StackTraceElement element : cause.getStackTrace())
			{
				if ("<clinit>".equals(element.getMethodName()))
				{
					return "class " + element.getClassName() + " could not be initialised: " + cause;
				}
			}
			return "a class could not be initialised: " + cause;
		}
		// A null message gives toString, which is the class name alone.
		return error.getMessage() == null ? error.toString() : error.getClass().getName() + ": " + error.getMessage();
	}
	
	/**
	 * Answers 500 with the failure's description, unless the response is already committed.
	 */
	public static void answer(final ServletResponse response, final String handler, final Throwable error)
		throws IOException
	{
		// A committed response can no longer change its status, so it is left as it is.
		if (response.isCommitted())
		{
			return;
		}
		// resetBuffer drops any partly written body but keeps the headers already set.
		response.resetBuffer();
		((HttpServletResponse)response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().println(handler + " is unavailable: " + describe(error));
	}
}
