package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Refuses the request of a signed-in user who has an action pending in the session (terms of use to accept).
 */
@Component
public class TermsOfUseInterceptor extends AbstractInterceptor {

	final TransactionContext transactionContext;

	@Autowired
	public TermsOfUseInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Restricted sessions pass even with an action pending. Only an unrestricted session with
		// one is refused, before the handler runs.
		if (!transactionContext.getUserSession().isRestricted() && transactionContext.getUserSession().hasPendingAction()) {
			throw new PermissionDeniedException();
		}
		return true;
	}
}
