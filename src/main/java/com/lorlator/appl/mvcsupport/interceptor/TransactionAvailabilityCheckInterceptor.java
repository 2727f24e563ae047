package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Answers 503 while the application takes no requests (starting, stopping, in maintenance, or
 * too busy for a transaction open to guests).
 */
@Component
public class TransactionAvailabilityCheckInterceptor extends AbstractInterceptor {

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		EkpTxMeta txMeta = getControllerClassEkpTxMeta(handler);

		// The flag is true when the transaction needs no authentication, so the check can judge
		// the guest-open case.
		if (contextManager.checkAvailability(!txMeta.requiresAuthentication()).isBlocked()) {
			// Returning false after sendError ends the request here, so the handler never runs.
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return false;
		}
		return true;
	}
}
