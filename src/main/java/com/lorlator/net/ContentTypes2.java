package com.lorlator.net;

import com.google.common.net.MediaType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;

/**
 * The content types the application answers with, and the type of a file found from what the
 * servlet container knows of its name, from its name alone, or from its first bytes.
 */
public final class ContentTypes2 {

	private ContentTypes2() {
	}

	public static ContentType xml() {
		return ContentTypes.toContentType(MediaType.APPLICATION_XML_UTF_8);
	}

	public static ContentType json() {
		return ContentTypes.toContentType(MediaType.JSON_UTF_8);
	}

	public static ContentType plainText() {
		return ContentTypes.toContentType(MediaType.PLAIN_TEXT_UTF_8);
	}

	/** Bytes of no known kind. */
	public static ContentType defaultType() {
		return ContentTypes.toContentType(MediaType.OCTET_STREAM);
	}

	/** The type of the file at the URL: the given one if there is one, else guessed from its name and content. */
	public static ContentType detect(final String knownType, final URL url) {
		// Unlike a plain resolve call, this may open the URL and read its first bytes.
		return resolve(knownType, url, true);
	}

	/**
	 * The type of the file at the URL: the given one if there is one, else the one its name tells,
	 * else (when {@code readContent} is set) the one its first bytes tell, else {@link #defaultType()}.
	 */
	public static ContentType resolve(final String knownType, final URL url, final boolean readContent) {
		// Example: no known type and a path ending in .png gives image/png without reading the
		// file.
		String type = knownType;
		// A null URL is allowed: with no known type it gives the default type.
		if (type == null && url != null) {
			type = URLConnection.guessContentTypeFromName(url.getPath());
			if (type == null && readContent) {
				type = guessFromContent(url);
			}
		}
		if (type == null) {
			return defaultType();
		}
		// A type that doesn't parse also gives the default type instead of an exception.
		try {
			return new ContentType(type);
		}
		catch (final ParseException e) {
			return defaultType();
		}
	}

	private static String guessFromContent(final URL url) {
		// Buffered so guessing can mark and reset the stream; any read failure means the type is
		// unknown.
		try (InputStream in = new BufferedInputStream(url.openStream())) {
			return URLConnection.guessContentTypeFromStream(in);
		}
		catch (final IOException e) {
			return null;
		}
	}
}
