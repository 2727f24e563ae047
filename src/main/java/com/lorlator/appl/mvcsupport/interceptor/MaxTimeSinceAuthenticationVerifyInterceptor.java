package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * For a transaction that sets maxTimeSinceAuthn, makes the user sign in again when the last
 * sign-in is older than that many minutes.
 */
@Component
public class MaxTimeSinceAuthenticationVerifyInterceptor extends AbstractInterceptor {

	final TransactionContext transactionContext;

	@Autowired
	public MaxTimeSinceAuthenticationVerifyInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Read from the handler's controller class metadata on every request.
		int maxTimeSinceAuthn = getControllerClassEkpTxMeta(handler).maxTimeSinceAuthn();

		// Zero or a negative value means no limit, and no sign-in age is checked.
		if (maxTimeSinceAuthn > 0) {
			// The request goes on whenever this call returns normally.
			transactionContext.ensureMaxTimeSinceAuthn(maxTimeSinceAuthn);
		}
		return true;
	}
}
