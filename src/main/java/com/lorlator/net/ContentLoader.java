package com.lorlator.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/**
 * The content types of what the application sends: its pages, and files by their name or content.
 */
public final class ContentLoader {

	private static final String DEFAULT_TYPE = "application/octet-stream";

	private ContentLoader() {
	}

	/**
	 * The type of an HTML page in the given character set.
	 */
	public static ContentType contentType(final Charset charset) {
		final ParameterList parameters = new ParameterList();
		// Example: UTF-8 gives text/html; charset=UTF-8.
		parameters.set("charset", charset.name());
		return new ContentType("text", "html", parameters);
	}

	/**
	 * The type of a file: the type the server knows for its name, else the type its name tells.
	 */
	public static ContentType detectContentType(final String mimeType, final URL url) {
		// Never reads the file: only the given type or the name counts.
		return detectContentType(mimeType, url, false);
	}

	/**
	 * The type of a file: the type the server knows for its name, else the type its name tells,
	 * else, where asked, the type its first bytes tell; application/octet-stream when none is found.
	 */
	public static ContentType detectContentType(final String mimeType, final URL url, final boolean readContent) {
		String type = mimeType;
		if (type == null) {
			// Only the path is used, so a query string doesn't change the guess.
			type = URLConnection.guessContentTypeFromName(url.getPath());
		}
		if (type == null && readContent) {
			// Buffered because guessing from the stream needs mark and reset.
			try (InputStream in = new BufferedInputStream(url.openStream())) {
				type = URLConnection.guessContentTypeFromStream(in);
			} catch (final IOException e) {
				// A URL that can't be read counts as an unknown type.
				type = null;
			}
		}
		try {
			// A given type that doesn't parse falls back to application/octet-stream as well.
			return new ContentType(type != null ? type : DEFAULT_TYPE);
		} catch (final ParseException e) {
			return parse(DEFAULT_TYPE);
		}
	}

	/**
	 * Called only with the default type; the unchecked throw keeps ParseException out of callers'
	 * signatures.
	 */
	private static ContentType parse(final String type) {
		try {
			return new ContentType(type);
		} catch (final ParseException e) {
			throw new IllegalArgumentException(type, e);
		}
	}
}
