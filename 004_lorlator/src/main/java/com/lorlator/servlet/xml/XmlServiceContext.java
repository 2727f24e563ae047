/*
 * Bundles the inputs of one request into a holder with final fields: a JDBC connection, the
 * request parameter map, the path info and a ContextManager. UsersXmlService.execute receives it,
 * and its helpers look parameters up by name regardless of case.
 */
package com.lorlator.servlet.xml;

import com.lorlator.api.ParameterLookup;
import com.lorlator.core.ContextManager;
import com.lorlator.servlet.Servlets;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Map;

public final class XmlServiceContext {

	public final Connection connection;
	public final Map<String, String[]> parameterMap;
	public final String pathInfo;
	public final ContextManager cm;

	public XmlServiceContext(Connection connection,
			Map<String, String[]> parameterMap, String pathInfo, ContextManager cm) {
		super();
		this.connection = connection;
		this.parameterMap = parameterMap;
		this.pathInfo = pathInfo;
		this.cm = cm;
	}

	public final String[] getParameterValuesIgnoreCase(String name) {
		return Servlets.getParameterValuesIgnoreCase(parameterMap, name);
	}

	public final String getParameterIgnoreCase(String name) {
		// Returns null when the lookup finds no value, rather than an empty optional.
		return ParameterLookup.rows(parameterMap, name).orNull();
	}

	public final Timestamp getHtml5Datetime(String name) {
		String value = getParameterIgnoreCase(name);

		try {
			return EKPDate.parseHtml5Datetime(value);
		} catch (ParseException e) {
			// Rethrows the ParseException as an unchecked IllegalArgumentException that carries
			// the raw value, so callers need not declare ParseException.
			throw new IllegalArgumentException("" + value);
		}
	}

}
