/*
 * Before the controller runs, refuses with PermissionDeniedException when the user's level for the
 * metadata's feature is lower than the access level that metadata requires.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.appl.mvcsupport.annotation.EkpTxMeta;
import com.lorlator.appl.permission.PermissionDeniedException;
import com.lorlator.transaction.TransactionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Refuses the request when the user's level of the transaction's feature is below the access
 * level the transaction needs.
 */
@Component
public class UserAccessLevelValidationInterceptor extends AbstractInterceptor {

	final TransactionContext transactionContext;

	@Autowired
	public UserAccessLevelValidationInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		EkpTxMeta txMeta = getControllerClassEkpTxMeta(handler);

		// The required level is the enum constant's ordinal, so the order of the constants
		// matters: a user at level 1 against a constant at ordinal 2 is refused, and at level 2 is
		// allowed.
		if (transactionContext.getAccessControl().levelOf(txMeta.feature()) < txMeta.accessLevel().ordinal()) {
			throw new PermissionDeniedException();
		}
		return true;
	}
}
