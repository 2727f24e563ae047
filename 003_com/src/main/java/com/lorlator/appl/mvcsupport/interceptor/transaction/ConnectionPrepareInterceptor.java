/*
 * Runs each intercepted method call with a connection obtained from the data source and set on the
 * MVC transaction context. Any connection already in the context is saved on a per-thread stack
 * and put back on exit, so nested calls on one thread do not lose the outer connection. The
 * obtained connection is released on both normal and exceptional exit.
 */
package com.lorlator.appl.mvcsupport.interceptor.transaction;

import com.lorlator.transaction.MvcTransactionContext;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.Stack;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

@Component
public class ConnectionPrepareInterceptor implements MethodInterceptor {

	private static final String lookupKey = "".intern();

	@Autowired
	private MvcTransactionContext transactionContext;

	@Autowired
	private DataSource dataSource;
	
	// Connections of enclosing invocations, restored once the nested invocation is done
	private ThreadLocal<Stack<java.sql.Connection>> connectionStack = ThreadLocal.withInitial(Stack::new);

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		int mode = TransactionInterceptorUtils.getMode();

		if(transactionContext.isConnectionAvailable()) {
			connectionStack.get().push(transactionContext.getConnection());
		}

		// DataSourceUtils may return the connection bound to an active Spring transaction instead
		// of a new one.
		Connection connection = DataSourceUtils.getConnection(dataSource);
		
		Object result;
		try {
			transactionContext.setConnection(connection);

			result = invocation.proceed();
		} catch (Throwable e) {
			DataSourceUtils.releaseConnection(connection, dataSource);

			if(!connectionStack.get().isEmpty()) {
				transactionContext.setConnection(connectionStack.get().pop());

				if(mode == 0) {
					transactionContext.setConnection(null);
				}
			} else {
				transactionContext.setConnection(null);
			}
			throw e;
		}

		DataSourceUtils.releaseConnection(connection, dataSource);

		// With mode 0 the restored outer connection is cleared again at the end; any other mode
		// leaves it in place.
		if(!connectionStack.get().isEmpty()) {
			transactionContext.setConnection(connectionStack.get().pop());

			if(mode != 0) {
				return result;
			}
			ViewContext.remove(lookupKey);
		}
		transactionContext.setConnection(null);
		return result;
	}
}
