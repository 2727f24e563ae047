package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.servlet.Servlets;
import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends a request for a transaction that requires a secure connection, made over http, to the
 * same URL over https, where the application has https enabled.
 */
@Component
public class SecureProtocolRedirectInterceptor extends AbstractInterceptor {

	final TransactionContext transactionContext;

	@Autowired
	public SecureProtocolRedirectInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// All four must hold; a POST is never redirected, since a redirect would not resend its
		// body.
		if (contextManager.isHttpsEnabled() && getControllerClassEkpTxMeta(handler).requiresSecure()
				&& !request.isSecure() && !Servlets.isPost(request)) {
			Servlets.redirect(request, response, transactionContext.getSecureURL());
			// Returning false stops the chain, so the handler never runs for the plain-http
			// request.
			return false;
		}
		return true;
	}
}
