package com.lorlator.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Small helpers for requests, responses and the web application's files.
 */
public final class Servlets {

	private Servlets() {
	}

	/**
	 * Sends the client to the given URL.
	 */
	public static void redirect(final HttpServletRequest request, final HttpServletResponse response, final String url)
			throws IOException {
		// Encoded so that a session kept by URL rewriting survives the redirect.
		response.sendRedirect(response.encodeRedirectURL(url));
	}

	/**
	 * A writer that writes UTF-8 to the stream and flushes at each line.
	 */
	public static PrintWriter getAutoFlushUtf8PrintWriter(final OutputStream out) {
		// true flushes at println, printf and format, not at every write.
		return new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8), true);
	}

	public static boolean isPost(final HttpServletRequest request) {
		// Matches "post" in any case.
		return "POST".equalsIgnoreCase(request.getMethod());
	}

	/**
	 * The first value of the parameter whose name matches the given one in any case, or null.
	 */
	public static String getParameterIgnoreCase(final Map<String, String[]> parameters, final String name) {
		final String[] values = getParameterValuesIgnoreCase(parameters, name);
		// A parameter present with an empty array gives null, as an absent one does.
		return values != null && values.length > 0 ? values[0] : null;
	}

	/**
	 * The values of the parameter whose name matches the given one in any case, or null.
	 */
	public static String[] getParameterValuesIgnoreCase(final Map<String, String[]> parameters, final String name) {
		// The exact name is tried first, so it wins over names that differ only in case. Among
		// several case-insensitive matches, the one taken depends on the map's iteration order.
		final String[] exact = parameters.get(name);
		if (exact != null) {
			return exact;
		}
		for (final Map.Entry<String, String[]> entry : parameters.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Copies a directory of the web application (a path like "/WEB-INF/x/"), with its
	 * subdirectories, into the target directory.
	 */
	public static void copyDirectory(final ServletContext servletContext, final String sourcePath, final File targetDir)
			throws IOException {
		final Set<String> paths = servletContext.getResourcePaths(sourcePath);
		// getResourcePaths gives null when nothing is under the path. Then nothing is created, not
		// even the target directory.
		if (paths == null) {
			return;
		}
		Files.createDirectories(targetDir.toPath());
		for (final String path : paths) {
			// Subdirectory paths end in "/": "/WEB-INF/x/y/" becomes the directory "y" under the
			// target.
			if (path.endsWith("/")) {
				final String name = path.substring(0, path.length() - 1);
				copyDirectory(servletContext, path, new File(targetDir, name.substring(name.lastIndexOf('/') + 1)));
			} else {
				try (InputStream in = servletContext.getResourceAsStream(path)) {
					// A resource that cannot be opened is skipped without error.
					if (in != null) {
						Files.copy(in, new File(targetDir, path.substring(path.lastIndexOf('/') + 1)).toPath(),
								StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
