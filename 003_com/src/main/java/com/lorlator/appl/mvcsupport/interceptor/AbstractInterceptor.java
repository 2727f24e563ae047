/*
 * Base for the interceptors: an injected ContextManager, a lookup of the controller class's
 * EkpTxMeta annotation and a shared static active flag.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.core.ContextManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Base class for the application's Spring MVC interceptors.
 */
public abstract class AbstractInterceptor extends HandlerInterceptorAdapter {
	
	/**
	 * Injected by Spring into each subclass bean.
	 */
	@Autowired
	protected ContextManager contextManager;
	
	private static boolean active;
	
	static {
		if (!AbstractInterceptor.isInactive()) {
			AbstractInterceptor.setActive(true);
		}
	}
	
	
	/**
	 * Reads the annotation from the handler method's declaring class, giving null when it is
	 * absent; a handler that is not a HandlerMethod fails the cast.
	 */
	protected EkpTxMeta getControllerClassEkpTxMeta(Object handler) {
		return ((HandlerMethod) handler).getMethod().getDeclaringClass().getAnnotation(EkpTxMeta.class);
	}


	public static void setActive(boolean discoveryMode) {
		active = discoveryMode;
	}

	public static boolean isActive() {
		return active;
	}

	public static boolean isInactive() {
		return !isActive();
	}
	
	
}
