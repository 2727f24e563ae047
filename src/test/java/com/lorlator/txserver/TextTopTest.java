/*
 * Runs TextTop on a live database connection for a user row that is inserted before each test and
 * removed after it, with the user's timestamp rows cleared on both sides. run wraps the one JDBC
 * connection in a DataSource proxy and a ConnectionProvider, which the context manager proxy hands
 * out together with the AppSettings singleton. It then executes the transaction found by code in a
 * new registry and writes only the page body. The test reads the page once without a timestamp row
 * and once after inserting one, so the timestampMissing cell must change from yes to no.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The top frame as the transaction dispatch runs it, on the application's database (MariaDB with
 * the shipped schema, as .ci/run starts it): the registry finds TextTop under its code, and its
 * page names the signed-in user and tells whether a timestamp is stored for the user.
 */
class TextTopTest {

	private Connection connection;

	/**
	 * Map answers come first; a default interface method then runs its own body through
	 * invokeDefault; any other call returns null, false, or an Integer zero according to its
	 * return type.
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

	@BeforeEach
	void signIn() throws Exception {
		// The system properties lorlator.db.url, lorlator.db.user and lorlator.db.password
		// override these defaults.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		try (Statement statement = connection.createStatement()) {
			// Deleting before inserting means a row left by an earlier aborted run cannot clash
			// with the insert.
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'texttop-1'");
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) "
					+ "VALUES ('texttop-1', 'jdoe', 'Jane', 'Doe')");
			statement.executeUpdate("DELETE FROM assignment_timestamps WHERE assignment_id = 'texttop-1'");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'texttop-1'");
			statement.executeUpdate("DELETE FROM assignment_timestamps WHERE assignment_id = 'texttop-1'");
		}
		// The connection is closed only here, so each test opens its own connection in signIn.
		connection.close();
	}

	private String run() throws Exception {
		final HttpServletRequest request = proxy(HttpServletRequest.class, Map.of("getMethod", "GET"));
		// Every getConnection call returns this same connection, so the transaction reads the rows
		// this test wrote.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)));
		final ContextManager contextManager = proxy(ContextManager.class,
				Map.of("getConnectionProvider", provider, "getSettings", AppSettings.getInstance()));
		final TransactionRegistry registry = TransactionRegistry.create(TextTopTest.class.getClassLoader());
		final TransactionContextImpl context = new TransactionContextImpl(request, null, contextManager,
				new UserSession(new UserAssignment("texttop-1"), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) registry.getTransactionClass("TextTop").getDeclaredConstructor().newInstance()).execute(context);
		// the page's head needs JQuery, whose string table is left encoded: its body is written alone
		final Method formatBody = BasePage.class.getDeclaredMethod("formatBody", ViewContext.class);
		// formatBody is not public, so it is made accessible before being invoked on the view with
		// the same context.
		formatBody.setAccessible(true);
		formatBody.invoke(context.getView(), context);
		return context.getPageBuffer().toString();
	}

	@Test
	void theTopFrameNamesTheUserAndTellsWhetherATimestampIsStored() throws Exception {
		String page = run();
		// The cell joins the first and last names inserted in signIn.
		assertTrue(page.contains("<tr><th>userName</th><td>Jane Doe</td></tr>"), page);
		assertTrue(page.contains("<tr><th>timestampMissing</th><td>yes</td></tr>"), page);

		try (Statement statement = connection.createStatement()) {
			// Only the existence of a row matters here; NOW() just fills the stamp column.
			statement.executeUpdate("INSERT INTO assignment_timestamps (assignment_id, stamp) VALUES ('texttop-1', NOW())");
		}
		page = run();
		assertTrue(page.contains("<tr><th>timestampMissing</th><td>no</td></tr>"), page);
	}
}
