/*
 * Refreshes the current user session's last-accessed time through the injected transaction context
 * before each handler runs, and never stops the request.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserSessionLastAccessedTimeInterceptor extends AbstractInterceptor {
	
	final TransactionContext transactionContext;
	
	@Autowired
	public UserSessionLastAccessedTimeInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}
	
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// A user session must already be present in the context here, since the result is
		// dereferenced directly.
		transactionContext.getUserSession().updateLastAccessedTime();
		return true;
	}
}
