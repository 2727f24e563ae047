/*
 * Runs UserStats2 on a database connection with GET request and context manager proxies, checks
 * that the view's class is named com.lorlator.tx.statistics.Booking, and writes the page body. It
 * then counts the header cells and table rows in the markup.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/**
 * The user statistics as the transaction dispatch runs them, on the application's database: the
 * page is a table of the transaction's eight columns, a row a known user of the open connections
 * (the pool records none for the request's own connection).
 */
class UserStats2Test {

	/**
	 * Map answers by method name come first, then default interface bodies, then null, false, or
	 * an Integer zero by return type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			if (answers.containsKey(called.getName())) {
				return answers.get(called.getName());
			}
			if (called.isDefault()) {
				return InvocationHandler.invokeDefault(p, called, args);
			}
			return !called.getReturnType().isPrimitive() ? null
					: called.getReturnType() == boolean.class ? Boolean.FALSE : (Object) 0;
		});
	}

	@Test
	void thePageIsATableOfTheEightColumns() throws Exception {
		try (Connection connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""))) {
			// The DataSource hands out the connection this test opened, which try-with-resources
			// closes at the end.
			final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)));
			final ContextManager contextManager = proxy(ContextManager.class,
					Map.of("getConnectionProvider", provider, "getSettings", AppSettings.getInstance()));
			final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, Map.of("getMethod", "GET")),
					null, contextManager, new UserSession(new UserAssignment("stats-1"), null, true, TimeZone.getTimeZone("UTC")));
			((Transaction) TransactionRegistry.create(UserStats2Test.class.getClassLoader()).getTransactionClass("UserStats2")
					.getDeclaredConstructor().newInstance()).execute(context);
			// The view class is compared by name.
			assertEquals("com.lorlator.tx.statistics.Booking", context.getView().getClass().getName());
			final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
			formatBody.setAccessible(true);
			formatBody.invoke(context.getView(), context);
			final String page = context.getPageBuffer().toString();
			// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus
			// one counts the occurrences: "a<th>b<th>" gives 3 pieces, which means 2 tags.
			assertEquals(8, page.split("<th>", -1).length - 1, page);
			// Exactly one <tr> in the page means no row beyond a single one.
			assertEquals(1, page.split("<tr>", -1).length - 1, page);
		}
	}
}
