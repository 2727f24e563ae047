/*
 * Bundles what an XML service needs for one request in public final fields: a database connection,
 * the request parameter map, the path info and a ContextManager. Its helpers look up parameters
 * with case-insensitive key matching and parse an HTML5 date-time parameter into a Timestamp.
 */
package com.lorlator.servlet.xml;

import com.google.common.base.Optional;
import com.lorlator.api.Parameters;
import com.lorlator.core.ContextManager;
import com.lorlator.servlet.Servlets;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Map;

public final class XmlServiceContext {

	private final static String errorPrefix = "".intern();

	public final Connection connection;

	public final Map<String, String[]> parameterMap;

	public final String pathInfo;

	public final ContextManager cm;

	public XmlServiceContext(final Connection conn, final Map<String, String[]> map, final String _pathInfo, final ContextManager _configManager) {
		connection = conn;
		parameterMap = map;
		pathInfo = _pathInfo;
		cm = _configManager;
	}

	public final String[] getParameterValuesIgnoreCase(final String key) {
		return Servlets.getParameterValuesIgnoreCase(parameterMap, key);
	}

	/**
	 * Returns null rather than an absent Optional when no key matches.
	 */
	public final String getParameterIgnoreCase(String key) {
		Optional<String> result = Parameters.getIgnoreCase(parameterMap, key);
		return result.orNull();
	}

	/**
	 * A value that fails to parse surfaces as an IllegalArgumentException carrying the raw value,
	 * so callers need not handle the checked ParseException.
	 */
	public final Timestamp getHtml5Datetime(String key) {
		String value = getParameterIgnoreCase(key);
		try {
			return EKPDate.parseHtml5Datetime(value);
		} catch (ParseException pe) {
			throw new IllegalArgumentException(errorPrefix + value);
		}
	}
}
