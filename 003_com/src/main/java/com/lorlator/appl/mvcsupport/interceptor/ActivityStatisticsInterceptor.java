/*
 * Counts each request in the application's statistics once its controller has returned.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

/**
 * Interceptor that updates the application's activity statistics after each handled request.
 */

@Component
public class ActivityStatisticsInterceptor extends AbstractInterceptor {

	
	/**
	 * Spring calls postHandle only after the handler returns without throwing and before the view
	 * is rendered, so failed requests are not recorded here.
	 */
	public void postHandle(HttpServletRequest request, HttpServletResponse response,
							Object handler, ModelAndView modelAndView) {
		
		contextManager.getStatistics().record(0);
	}

	
	
}
