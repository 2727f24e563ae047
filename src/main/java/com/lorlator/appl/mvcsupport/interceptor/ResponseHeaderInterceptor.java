/*
 * Adds Cache-Control: no-store to the response when the handler's transaction metadata says it is
 * not cacheable, and leaves cacheable transactions untouched.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Keeps the answer of a transaction that is not cacheable out of caches.
 */
@Component
public class ResponseHeaderInterceptor extends AbstractInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Set in preHandle because headers can no longer change once the body has been committed.
		if (!getControllerClassEkpTxMeta(handler).cacheable()) {
			response.setHeader(HttpHeaders.CACHE_CONTROL, CacheControl.noStore().getHeaderValue());
		}
		return true;
	}
}
