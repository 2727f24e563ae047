package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.util.Pair;
import com.lorlator.util.cache.factory.ContextKey;
import com.lorlator.util.cache.factory.ContextStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Pushes the controller's transaction code onto the context stack before the request is handled
 * and removes it again once the request has completed.
 */

@Component
public class BackgroundTaskRequestSourceInterceptor extends AbstractInterceptor {
	

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
										Object handler) {

		String txCode = getControllerClassEkpTxMeta(handler).txCode();
		
		ContextStack.push(Pair.of(ContextKey.TX, txCode));
		
		return true;
	}
	
	
	
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response,
										Object handler, Exception ex) {
		
		ContextStack.pop();
	}



}
