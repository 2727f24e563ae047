/*
 * Writes one audit record before each controller runs, built from the transaction context's user,
 * parameters, URI and client address, on a pooled connection that is always released. It may then
 * write back the value the shared AbstractInterceptor flag held on entry.
 */
package com.lorlator.appl.mvcsupport.interceptor;

import com.lorlator.db.ConnectionPool;
import com.lorlator.core.UserSession;
import com.lorlator.persistence.ActionCode;
import com.lorlator.persistence.ActionType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.TransactionContainer;
import com.lorlator.util.RequestUtils;
import com.lorlator.view.ViewContext;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Interceptor that records an audit entry for each controller request.
 */

@Component
public class AuditRecordInterceptor extends AbstractInterceptor {

	/**
	 * Supplied through the constructor; provides the session, parameters and request for the
	 * audit.
	 */
	final TransactionContext transactionContext;

	// decodes the stored parameter name with a rotating key
	static {
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (51 ^ (index % 7 == 0 ? 0x85 : index % 7 == 1 ? 0x7a : index % 7 == 2 ? 0x90
					: index % 7 == 3 ? 0xd : index % 7 == 4 ? 0xb4 : index % 7 == 5 ? 0x9c : 0x62)));
			index++;
		} while (index < chars.length);
		parameterName = new String(chars).intern();
	}

	/**
	 * Name of the transaction parameter whose value is passed to recordAudit.
	 */
	private static final String parameterName;

	@Autowired
	public AuditRecordInterceptor(TransactionContext transactionContext) {
		this.transactionContext = transactionContext;
	}

	public boolean preHandle(HttpServletRequest request, HttpServletResponse response,
									Object handler) {
		
		// Snapshot of the flag on entry: for example, true at entry gives false here, and true is
		// written back below.
		final boolean inactiveAtAquisition = AbstractInterceptor.isInactive();
		
		UserSession session = transactionContext.getUserSession();
		ConnectionPool cpool = contextManager.getConnectionPool();
		Connection c = cpool.getConnection(contextManager.getAuditLog());
		
		try {
			contextManager.getAuditLog().recordAudit(c, 
												session.getUserId(), 
												ActionType.TX, 
												ActionCode.LAUNCH_OPERATION, 
												transactionContext.getStringParameter(parameterName), 
												TransactionContainer.buildParameterString(transactionContext.getRequest().getParameterMap(), 
																transactionContext.getRequest().getRequestURI()), 
												RequestUtils.getClientAddress(transactionContext.getRequest()));
		} finally {
			// Runs even when recordAudit throws, so the connection returns to the pool while the
			// exception still propagates.
			cpool.releaseConnection(c);
		}
		
		// The entry value is written back only when a view context is current; otherwise the flag
		// is left untouched.
		if (ViewContext.current() != null) {
			AbstractInterceptor.setActive(!inactiveAtAquisition);
		}

		// Always true, so the handler chain proceeds after auditing.
		return true;
	}

}
