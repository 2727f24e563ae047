package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.db.PoolStatsRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Publishes this server's connection pool statistics on the message bus once a request has
 * been handled.
 */
@Component
public class BroadcastInterceptor extends AbstractInterceptor {

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
		// Spring calls this after every request whose preHandle passed, also when the handler
		// threw; ex is not read.
		PoolStatsRegistry.publishStats();
	}
}
