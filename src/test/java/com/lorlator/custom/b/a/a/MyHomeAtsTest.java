/*
 * Runs the MyHomeAts transaction end to end on the real database and checks the page it renders.
 * fill puts a user, three courses, their enrolments and their modules in place. run builds a
 * transaction context by reflection around a proxied request, settings and context manager, looks
 * the transaction up in the registry by its code, executes it, renders the view it set and returns
 * the page buffer. The transaction reaches the database only through the provider, which opens a
 * fresh connection on each call, while the field connection serves just the fixture rows.
 */
package com.lorlator.custom.b.a.a;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.TransactionRegistry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * My Home as the transaction dispatch runs it and renders the view it sets, on the application's
 * database: the user's courses with how many learning modules each holds.
 */
class MyHomeAtsTest {

	/**
	 * Opened in fill and closed in empty; it only writes and removes the fixture rows.
	 */
	private Connection connection;

	/**
	 * Builds an interface proxy that answers by method name from the map and runs default methods
	 * through their own body. Other methods give null for object returns, false for boolean and
	 * the boxed int 0 for other primitives.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, called, args) -> {
			// Matching goes by name alone, so every overload of an answered method gets the same
			// value.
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

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
	}

	/**
	 * Cleans first so rows left by an aborted earlier run can't clash with the inserts. The user
	 * is enrolled in mh-c1 and mh-c2 only; mh-c1 holds two modules and mh-c2 none, while mh-c3
	 * belongs to another user and has one module that must not be counted.
	 */
	@BeforeEach
	void fill() throws Exception {
		connection = connect();
		try (Statement statement = connection.createStatement()) {
			cleanUp(statement);
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES ('myhome-1', 'mh', 'My', 'Home')");
			statement.executeUpdate("INSERT INTO courses (course_id, title) VALUES ('mh-c1', 'Welding'), ('mh-c2', 'Assembly'), ('mh-c3', 'Not mine')");
			statement.executeUpdate("INSERT INTO course_users (course_id, user_id) VALUES ('mh-c1', 'myhome-1'), ('mh-c2', 'myhome-1'), ('mh-c3', 'other')");
			statement.executeUpdate("INSERT INTO learning_module (module_id, course_id) VALUES ('mh-m1', 'mh-c1'), ('mh-m2', 'mh-c1'), ('mh-m3', 'mh-c3')");
		}
	}

	/**
	 * The LIKE patterns match every fixture row, including the other user's enrolment in mh-c3.
	 */
	private static void cleanUp(Statement statement) throws Exception {
		statement.executeUpdate("DELETE FROM users WHERE user_id = 'myhome-1'");
		statement.executeUpdate("DELETE FROM learning_module WHERE module_id LIKE 'mh-%'");
		statement.executeUpdate("DELETE FROM course_users WHERE course_id LIKE 'mh-%'");
		statement.executeUpdate("DELETE FROM courses WHERE course_id LIKE 'mh-%'");
	}

	@AfterEach
	void empty() throws Exception {
		try (Statement statement = connection.createStatement()) {
			cleanUp(statement);
		}
		connection.close();
	}

	private String run(final String txCode) throws Exception {
		final DataSource dataSource = proxy(DataSource.class, Map.of());
		final ConnectionProvider provider = new ConnectionProvider(dataSource) {
			@Override
			public Connection getConnection(Object holder) {
				try {
					return connect();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		// setAccessible lets the test use the declared no-argument constructor whatever its
		// access.
		final Constructor<AppSettings> settings = AppSettings.class.getDeclaredConstructor();
		settings.setAccessible(true);
		final ContextManager contextManager = proxy(ContextManager.class,
				Map.of("getConnectionProvider", provider, "getSettings", settings.newInstance()));
		final Class<?> impl = Class.forName("com.lorlator.txserver.TransactionContextImpl");
		final Constructor<?> constructor = impl.getDeclaredConstructor(HttpServletRequest.class, HttpServletResponse.class,
				ContextManager.class, UserSession.class);
		constructor.setAccessible(true);
		// The session is assigned to myhome-1, the fixture user, so the page lists that user's
		// courses.
		final TransactionContext context = (TransactionContext) constructor.newInstance(
				proxy(HttpServletRequest.class, Map.of("getMethod", "GET")), null, contextManager,
				new UserSession(new UserAssignment("myhome-1"), null, true, TimeZone.getTimeZone("UTC")));
		final TransactionRegistry registry = TransactionRegistry.create(MyHomeAtsTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass(txCode).getDeclaredConstructor().newInstance()).execute(context);
		context.getView().render(context);
		// JDBC forbids commit on an auto-commit connection, so commit runs only when auto-commit
		// is off.
		if (!context.getConnection().getAutoCommit()) {
			context.getConnection().commit();
		}
		return context.getPageBuffer().toString();
	}

	@Test
	void myHomeShowsTheUsersCoursesWithTheirModuleCounts() throws Exception {
		final String page = run("MyHomeAts");
		// Assembly shows 0 because mh-c2 has no modules, and Welding shows 2 for its two modules;
		// the list closing right after Welding shows that Not mine is left out.
		assertTrue(page.contains("<ul class=\"materials\"><li>Assembly <span class=\"count\">0</span></li>"
				+ "<li>Welding <span class=\"count\">2</span></li></ul>"), page);
	}
}
