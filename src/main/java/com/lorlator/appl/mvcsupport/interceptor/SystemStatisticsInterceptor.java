package com.lorlator.appl.mvcsupport.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Notes the request in the application's request monitor: begun when it is handled, state 0
 * once it has run.
 */
@Component
public class SystemStatisticsInterceptor extends AbstractInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Always returns true, so this interceptor never stops the request; it only records its
		// start.
		contextManager.beginRequest();
		return true;
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// afterCompletion also runs when the handler threw, so the state is reset after a failed
		// request too.
		contextManager.getRequestMonitor().setState(0);
	}
}
