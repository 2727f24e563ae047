package com.lorlator.appl.mvcsupport.interceptor.transaction;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.transaction.MvcTransactionContext;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Gives the database work of a transactional service call the electronic signature of the
 * request's user (with the meaning given on the request); the signature of an enclosing call is
 * given back when the call ends.
 */
@Component
public class ESignatureDbContextInterceptor implements MethodInterceptor {

	@Autowired
	private MvcTransactionContext transactionContext;

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		// Kept so a nested call gives back the enclosing call's signature rather than clearing it.
		final ESignatureHelper enclosing = transactionContext.getESignature();
		transactionContext.setESignature(ESignatureHelper.fromContext(transactionContext));
		try {
			return invocation.proceed();
		} finally {
			// In finally, so the enclosing signature comes back even when the call throws.
			transactionContext.setESignature(enclosing);
		}
	}
}
