/*
 * Carries the per-request connection, raw parameter map, path info and context manager that XML
 * services read from, plus case-insensitive parameter lookups. getHtml5Datetime builds on
 * getParameterIgnoreCase and turns a parse failure into an IllegalArgumentException.
 */
package com.lorlator.servlet.xml;

import com.lorlator.api.CaseInsensitiveMaps;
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
    private static final String invalidDatetimePrefix = "";
    public final ContextManager cm;

    public XmlServiceContext(Connection connection, Map<String, String[]> parameterMap, String pathInfo, ContextManager cm) {
        this.connection = connection;
        this.parameterMap = parameterMap;
        this.pathInfo = pathInfo;
        this.cm = cm;
    }

    public final String[] getParameterValuesIgnoreCase(String key) {
        return Servlets.getParameterValuesIgnoreCase(parameterMap, key);
    }

    public final String getParameterIgnoreCase(String key) {
        // orNull turns an absent key into null rather than an exception.
        return CaseInsensitiveMaps.getIgnoreCase(parameterMap, key).orNull();
    }

    public final Timestamp getHtml5Datetime(String key) {
        // A missing parameter arrives here as null and is passed to the parser unchanged.
        final String value = getParameterIgnoreCase(key);
        try {
            return EKPDate.parseHtml5Datetime(value);
        } catch (ParseException e) {
            // The rejected raw value is appended to the message, so callers can report which input
            // failed.
            throw new IllegalArgumentException(invalidDatetimePrefix + value);
        }
    }
}
