package com.lorlator.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A URL: an address without query string and the parameters of its query, in order. Its text
 * form ({@link #toString()}) is the address followed by the form-encoded query.
 */
public final class UrlBuilder {

	/** The address, without query string. */
	public final String url;
	/** The address, without query string (the same as {@link #url}). */
	public final String path;
	private final List<NameValuePair> parameters;

	public UrlBuilder(final String url, final NameValuePair... parameters) {
		this(url, Arrays.asList(parameters));
	}

	public UrlBuilder(final String url, final List<NameValuePair> parameters) {
		this.url = url;
		// path always equals url.
		this.path = url;
		// Copied and unmodifiable, so later changes to the caller's list don't reach this URL.
		this.parameters = Collections.unmodifiableList(new ArrayList<>(parameters));
	}

	/** The URL of the given text: the part before '?' is the address, the rest is decoded into parameters. */
	public static UrlBuilder parse(final String rawUrl) {
		final int question = rawUrl.indexOf('?');
		if (question < 0) {
			return new UrlBuilder(rawUrl);
		}
		final List<NameValuePair> pairs = new ArrayList<>();
		// Example: "p?a=1&b&c=x%20y" gives address "p" and (a,1), (b,""), (c,"x y"); empty parts
		// such as in "a=1&&b=2" are skipped.
		for (final String part : rawUrl.substring(question + 1).split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			// Split at the first '=', so "a=b=c" gives name a and value "b=c".
			final int equals = part.indexOf('=');
			pairs.add(equals < 0 ? new NameValuePair(decode(part), "")
					: new NameValuePair(decode(part.substring(0, equals)), decode(part.substring(equals + 1))));
		}
		return new UrlBuilder(rawUrl.substring(0, question), pairs);
	}

	/** This URL with one more parameter. */
	public UrlBuilder with(final NameValuePair parameter) {
		// Returns a new URL and leaves this one unchanged.
		final List<NameValuePair> pairs = new ArrayList<>(parameters);
		pairs.add(parameter);
		return new UrlBuilder(url, pairs);
	}

	public UrlBuilder withParameter(final NameValuePair parameter) {
		return with(parameter);
	}

	/** The parameters by name, each with its values in order. */
	public Map<String, String[]> getParameters() {
		final Map<String, List<String>> values = new LinkedHashMap<>();
		for (final NameValuePair pair : parameters) {
			// Repeated names collect their values in order: a=1&a=2 gives a -> [1, 2], names in
			// order of first appearance.
			values.computeIfAbsent(pair.name, k -> new ArrayList<>()).add(pair.value);
		}
		final Map<String, String[]> result = new LinkedHashMap<>();
		for (final Map.Entry<String, List<String>> entry : values.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		return result;
	}

	/** The form-encoded query string of the given parameters, without '?'. */
	public static String toQueryString(final Map<String, String[]> parameters) {
		final StringBuilder query = new StringBuilder();
		for (final Map.Entry<String, String[]> entry : parameters.entrySet()) {
			// Example: a -> [1, 2] and b -> ["x y"] give "a=1&a=2&b=x+y"; a name with no values
			// writes nothing.
			for (final String value : entry.getValue()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(encode(entry.getKey())).append('=').append(encode(value));
			}
		}
		return query.toString();
	}

	public static String buildQuery(final Map<String, String[]> parameters) {
		return toQueryString(parameters);
	}

	public static String build(final Map<String, String[]> parameters) {
		return toQueryString(parameters);
	}

	@Override
	public String toString() {
		if (parameters.isEmpty()) {
			return url;
		}
		// '&' when the address already holds a query, '?' otherwise. Values are re-encoded, so %20
		// read by parse comes out as '+'.
		final StringBuilder text = new StringBuilder(url).append(url.indexOf('?') < 0 ? '?' : '&');
		boolean first = true;
		for (final NameValuePair pair : parameters) {
			if (!first) {
				text.append('&');
			}
			text.append(encode(pair.name)).append('=').append(encode(pair.value));
			first = false;
		}
		return text.toString();
	}

	private static String encode(final String text) {
		try {
			// A null name or value is written as empty.
			return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static String decode(final String text) {
		try {
			// Malformed % sequences throw IllegalArgumentException.
			return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
}
