/*
 * After a request ends with an exception, logs at ERROR level every SQL exception in the chain of
 * next exceptions, starting from the exception itself or its direct cause.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Logs the database errors a request ended with: the SQL exception and each one chained to it.
 */
@Component
public class SqlLoggingInterceptor extends AbstractInterceptor {

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// Looks one level deep only, at the exception itself or its immediate cause; a null
		// exception means the request succeeded, and nothing is logged.
		Throwable cause = ex instanceof SQLException ? ex : (ex == null ? null : ex.getCause());
		if (!(cause instanceof SQLException)) return;

		for (SQLException sqle = (SQLException) cause; sqle != null; sqle = sqle.getNextException()) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, sqle.getMessage(), sqle);
		}
	}
}
