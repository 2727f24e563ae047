/*
 * Shared helper for the transaction tests: connect opens a connection from the same system
 * properties and defaults that the other tests use. run builds a POST request proxy backed by the
 * parameter map, a DataSource proxy that returns the given connection, and a context manager proxy
 * that hands out a ConnectionProvider and AppSettings. It then executes the transaction from a new
 * registry and returns its context. body takes that context, writes the view's body into the page
 * buffer, and returns the buffer's text.
 */
package com.lorlator.txserver;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Runs a transaction as the dispatch does, for tests: the registry finds it under its code, and it
 * runs on the application's database for a signed-in user, on a POST request with the given
 * parameters (one value each, or several as String[]).
 */
final class TransactionRun {

	private TransactionRun() {
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"),
				System.getProperty("lorlator.db.user", "lorlator"), System.getProperty("lorlator.db.password", ""));
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final InvocationHandler answers) {
		// A null answer from the given handler means no answer, so the call falls through to a
		// default method body and finally to null, false, or an Integer zero by return type.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			final Object answer = answers.invoke(p, called, args);
			if (answer != null) {
				return answer;
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null : called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	/** Runs the transaction and gives back its context. */
	static TransactionContextImpl run(final Connection connection, final String userId, final String txCode, final Map<String, Object> parameters,
			final HttpServletResponse response) throws Exception {
		final HttpServletRequest request = proxy(HttpServletRequest.class, (p, called, args) -> {
			// The map is consulted only for single-argument calls, with the argument as the key;
			// every other call sees null.
			final Object value = args != null && args.length == 1 ? parameters.get(args[0]) : null;
			switch (called.getName()) {
			case "getParameter":
				// getParameter takes the first of several values, so {"a", "b"} gives "a", while
				// getParameterValues wraps a single String into a one-element array.
				return value instanceof String[] ? ((String[]) value)[0] : value;
			case "getParameterValues":
				return value instanceof String ? new String[] { (String) value } : value;
			case "getMethod":
				return "POST";
			case "getServletPath":
				// The servlet path is the code with a leading slash, for example "/TestTimer".
				return "/" + txCode;
			default:
				return null;
			}
		});
		// Every DataSource call answers the given connection, whatever its arguments.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (p, called, args) -> connection));
		final ContextManager contextManager = proxy(ContextManager.class, (p, called, args) -> called.getName().equals("getConnectionProvider")
				? provider : called.getName().equals("getSettings") ? AppSettings.getInstance() : null);
		// The response may be null, as most callers pass it; the session has no access rights.
		final TransactionContextImpl context = new TransactionContextImpl(request, response, contextManager,
				new UserSession(new UserAssignment(userId), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) TransactionRegistry.create(TransactionRun.class.getClassLoader()).getTransactionClass(txCode).getDeclaredConstructor()
				.newInstance()).execute(context);
		return context;
	}

	/** The body of the page the transaction shows (its head needs JQuery, whose string table is left encoded). */
	static String body(final TransactionContextImpl context) throws Exception {
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		formatBody.setAccessible(true);
		// formatBody is not public; it writes the body into the same context's page buffer, which
		// is read back below.
		formatBody.invoke(context.getView(), context);
		return context.getPageBuffer().toString();
	}
}
