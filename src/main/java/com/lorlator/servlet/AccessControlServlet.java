package com.lorlator.servlet;

import com.lorlator.core.ContextManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Base of the servlets that serve the files of the web application to requests that pass an
 * access check: maps a request to its file and keeps the servlet's request statistics.
 */
public abstract class AccessControlServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	
	/** Number of requests served. */
	protected final AtomicLong nRequests = new AtomicLong();
	
	/** Number of bytes served. */
	protected final AtomicLong requestsLength = new AtomicLong();
	
	/** Content type found for a file, by the file's path. */
	protected final Map<String, String> urlRequestContentMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * The application's context, or null while start-up has not installed one.
	 */
	protected ContextManager contextManager()
	{
		return ContextManager.getInstance();
	}
	
	/**
	 * The file of the web application that the request names (servlet path and path info),
	 * or null when the request names none or a path outside the web application.
	 *
	 * @param request the request for the file
	 * @param decoded true for the path as the container decoded it, false for the path as the
	 *            request URI carries it
	 */
	protected File file(final HttpServletRequest request, final boolean decoded)
	{
		final String path;
		if (decoded)
		{
			// In the decoded form, servlet path and path info join, e.g. "/docs" and "/a b.pdf"
			// give "/docs/a b.pdf"; a null path info adds nothing.
			path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		}
		else
		{
			// In the raw form, escapes are kept: URI "/app/a%20b.pdf" under context "/app" gives
			// "/a%20b.pdf".
			path = request.getRequestURI().substring(request.getContextPath().length());
		}
		// getRealPath is null when the application is not on disk; then no request maps to a file.
		final String rootPath = getServletContext().getRealPath("/");
		if (rootPath == null || path.isEmpty())
		{
			return null;
		}
		try
		{
			// Canonical forms resolve ".." and links, so the test below compares real locations.
			final File root = new File(rootPath).getCanonicalFile();
			final File file = new File(root, path).getCanonicalFile();
			// Path.startsWith compares whole name elements, so "/web/app2" does not start with
			// "/web/app". A path like "/../x" resolves outside the root and gives null.
			return file.toPath().startsWith(root.toPath()) ? file : null;
		}
		catch (final IOException e)
		{
			// A path that cannot be resolved counts as naming no file.
			return null;
		}
	}
	
	/**
	 * Whether the file exists and can be read.
	 */
	protected boolean found(final File file)
	{
		// This accepts null, so the result of file can be passed straight in; directories are
		// never found.
		return file != null && file.isFile() && file.canRead();
	}
}
