/*
 * Runs LoginAuthentication, which the registry finds under its code, without a database. The
 * Connection proxy hands out PreparedStatement proxies whose result sets return userRow for
 * user-table queries and no rows otherwise. The bound login names, the session attributes and the
 * redirect URL are recorded in fields. A GET shows the form without any lookup. A POST for an
 * unknown user, with a wrong password, or for a row with status 1 shows the form again with the
 * failure note, no redirect and no session attributes. The matching password redirects to "/lms/",
 * leaves no view and stores a UserSession in the HTTP session.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;
import com.lorlator.core.SessionManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.WebContextManager;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.tx.auth.login.LoginAuthentication;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.codec.digest.Crypt;
import org.junit.jupiter.api.Test;

/**
 * The login screen as the transaction dispatch runs it: the registry finds LoginAuthentication
 * under its code, and its login task answers on the request's own context (the registry's
 * container of the code can't be created in this build: its string table is left encoded).
 */
class LoginAuthenticationTest {

	/** The stored row of user jdoe, whose password is "secret"; null for no such user. */
	private Map<String, Object> userRow;
	/**
	 * Values bound to the login_name query, in order; they build up over every run of one test.
	 */
	private final List<Object> userQueryParameters = new ArrayList<>();
	/**
	 * Attributes set on the HTTP session; they are never cleared between runs of one test.
	 */
	private final Map<String, Object> sessionAttributes = new HashMap<>();
	/**
	 * Redirect URL of the most recent run, or null.
	 */
	private String redirect;

	/**
	 * Answers each call through a function of the method name and arguments. A null answer runs a
	 * default method's body; otherwise null is returned as it is, or Boolean.FALSE or an Integer
	 * zero for primitive return types.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final BiFunction<String, Object[], Object> answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			final Object value = answer.apply(method.getName(), args);
			if (value == null && method.isDefault()) {
				return InvocationHandler.invokeDefault(p, method, args);
			}
			if (value != null || !method.getReturnType().isPrimitive()) {
				return value;
			}
			return method.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	/** Answers the queries of the users table with the user's row, others with none. */
	private PreparedStatement statement(final String sql) {
		// Any SQL containing "FROM users WHERE" counts as a user query, and only such queries can
		// return userRow.
		final boolean userQuery = sql.contains("FROM users WHERE");
		return proxy(PreparedStatement.class, (name, args) -> {
			// Only setString on the login_name query is recorded; args[1] is the bound value and
			// args[0] its parameter index.
			if (name.equals("setString") && sql.contains("FROM users WHERE login_name = ?")) {
				userQueryParameters.add(args[1]);
			}
			if (!name.equals("executeQuery")) {
				return null;
			}
			// A one-element array lets the lambda change the flag. It starts as "already read" for
			// other queries, or when userRow is null, so the first next() returns false and the
			// result is empty.
			final boolean[] read = { !userQuery || userRow == null };
			return proxy(ResultSet.class, (column, a) -> {
				if (column.equals("next")) {
					// The first next() returns true and every later one false, so a user query
					// yields exactly one row.
					final boolean next = !read[0];
					read[0] = true;
					return next;
				}
				// Getters called with a column label read that column from userRow, for example
				// getString("password"); getters by index, and all other calls, get null.
				return column.startsWith("get") && a[0] instanceof String ? userRow.get(a[0]) : null;
			});
		});
	}

	/**
	 * Builds new request, session, connection and context-manager proxies for each run, while the
	 * recording fields stay shared across the runs of one test.
	 */
	private String run(final String method, final String user, final String password) throws Exception {
		final HttpSession session = proxy(HttpSession.class, (name, args) -> {
			if (name.equals("setAttribute")) {
				sessionAttributes.put((String) args[0], args[1]);
			}
			return name.equals("getId") ? "session-1" : null;
		});
		final Map<String, String> parameters = new HashMap<>();
		// For the GET run both values are null, so getParameter returns null for them.
		parameters.put("username", user);
		parameters.put("password", password);
		final HttpServletRequest request = proxy(HttpServletRequest.class, (name, args) -> name.equals("getMethod") ? method
				: name.equals("getParameter") ? parameters.get(args[0]) : name.equals("getSession") ? session : null);
		final Connection connection = proxy(Connection.class,
				(name, args) -> name.equals("prepareStatement") ? statement((String) args[0]) : null);
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, (name, args) -> connection));
		final SessionManager sessions = new SessionManager();
		final ContextManager contextManager = proxy(ContextManager.class, (name, args) -> name.equals("getContextPath") ? "/lms"
				: name.equals("getConnectionProvider") ? provider : name.equals("getSessionManager") ? sessions : null);

		final TransactionRegistry registry = TransactionRegistry.create(getClass().getClassLoader());
		// The starting session has no user and is not logged in.
		final TransactionContextImpl context = new TransactionContextImpl(request, null, contextManager,
				new UserSession(null, null, false, TimeZone.getDefault()));
		final Transaction transaction = (Transaction) registry.getTransactionClass("LoginAuthentication")
				.getDeclaredConstructor().newInstance();
		transaction.execute(context);
		context.finish(true);
		redirect = context.getRedirectUrl();
		// A successful login leaves no view, so run returns null and only the redirect tells the
		// outcome.
		if (context.getView() == null) {
			return null;
		}
		// the page's head needs JQuery, whose string table is left encoded: its body is written alone
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		formatBody.setAccessible(true);
		formatBody.invoke(context.getView(), context);
		return context.getPageBuffer().toString();
	}

	@Test
	void theLoginCodeShowsTheLoginForm() throws Exception {
		final String page = run("GET", null, null);

		// The class registered under the code must be LoginAuthentication itself.
		assertEquals(LoginAuthentication.class, TransactionRegistry.current().getTransactionClass("LoginAuthentication"));
		assertTrue(page.contains("<input type=\"text\" name=\"username\""), page);
		assertTrue(page.contains("<input type=\"password\" name=\"password\""), page);
		assertFalse(page.contains("class=\"error\""), page);
		assertTrue(userQueryParameters.isEmpty(), "a GET looks no user up");
	}

	@Test
	void anUnknownUserAWrongPasswordOrASuspendedAccountShowsTheFormAgainWithTheFailureNote() throws Exception {
		// The recorded parameter is "jdoe", so the name is trimmed before the lookup; userRow is
		// still null here, so the user is unknown.
		String page = run("POST", " jdoe ", "secret");

		assertEquals(List.of("jdoe"), userQueryParameters);
		assertTrue(page.contains("<p class=\"error\">login.failed</p>"), page);
		// The form is filled in again with the trimmed name.
		assertTrue(page.contains("value=\"jdoe\""), page);

		// Commons Codec's Crypt with a "$6$" salt gives a SHA-512 crypt hash of "secret"; the
		// password sent next differs only in case.
		userRow = Map.of("user_id", "u1", "login_name", "jdoe", "password", Crypt.crypt("secret", "$6$saltsalt"));
		page = run("POST", "jdoe", "Secret");

		assertTrue(page.contains("<p class=\"error\">login.failed</p>"), page);

		// This row has the right password hash but status 1, and the login must still fail.
		userRow = Map.of("user_id", "u1", "password", Crypt.crypt("secret", "$6$saltsalt"), "status", 1);
		page = run("POST", "jdoe", "secret");

		assertTrue(page.contains("<p class=\"error\">login.failed</p>"), page);
		// No run in this test may redirect.
		assertNull(redirect);
		// The map is never cleared, so this shows that none of the three runs set a session
		// attribute.
		assertTrue(sessionAttributes.isEmpty(), "no session is opened");
	}

	@Test
	void theMatchingPasswordOpensTheSessionAndGoesToTheStartPage() throws Exception {
		userRow = Map.of("user_id", "u1", "login_name", "jdoe", "password", Crypt.crypt("secret", "$6$saltsalt"));

		final String page = run("POST", "jdoe", "secret");

		// The redirect is the context path "/lms" followed by "/".
		assertEquals("/lms/", redirect);
		assertNull(page);
		assertTrue(sessionAttributes.get(WebContextManager.USER_SESSION_ATTRIBUTE) instanceof UserSession);
	}
}
