/*
 * Before any controller runs, checks that the inherited context manager reports itself started,
 * and otherwise ends handling with an exception instead of a response.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.exception.ContextNotInitializedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Refuses the request while the application's context has not been started.
 */
@Component
public class EnsureContextManagerReadyInterceptor extends AbstractInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if (!contextManager.isStarted()) {
			// Throwing, unlike returning false, leaves the response to the application's exception
			// handling.
			throw new ContextNotInitializedException();
		}
		return true;
	}
}
