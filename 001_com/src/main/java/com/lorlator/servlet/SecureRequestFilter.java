package com.lorlator.servlet;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that wraps the request in an {@link InsecureSessionCookieRequestWrapper}
 * when a context is present and its boolean configuration setting (default true) is false.
 */
public final class SecureRequestFilter extends TalentSuiteFilter {

	public final void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filter)
			throws IOException, ServletException {
		
		// look up the current context, if any
		Optional<ContextManager> contextManager = contextManager();
		// pass the original request through by default
		ServletRequest requestWrapper = request;
		if (contextManager.isPresent()) {
			if (!Boolean.parseBoolean(
					contextManager.get().getConfiguration().getProperty(settingKey,
							Boolean.toString(true)))) {
				requestWrapper = new InsecureSessionCookieRequestWrapper(
						(HttpServletRequest) request,
						(HttpServletResponse) response);
			}
		}
		filter.doFilter(requestWrapper, response);
	}
	
	private static final String settingKey = "";
}
