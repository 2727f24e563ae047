/*
 * Runs the widget Home transaction on a live database for a user whose group maps to a template
 * that does not exist, and checks that only the no-template marker is rendered. fill() seeds the
 * user and the group mapping. run() builds a context from proxies and fresh settings, executes the
 * transaction found by its code, renders its view, commits the transaction's connection and
 * returns the page buffer.
 */
package com.lorlator.tx.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The widget Home page as the transaction dispatch runs it, on the application's database: the user's group
 * names a template that no longer exists, so the page tells that there is no template, in the Home section.
 */
class WidgetContainerPageTest {

	private Connection connection;

	/**
	 * Answers by method name, runs default methods, and returns null, Boolean.FALSE or an Integer
	 * zero for the rest.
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

	/**
	 * A new connection per call, with a local database as the fallback.
	 */
	private static Connection connect() throws Exception {
		return DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
	}

	@BeforeEach
	void fill() throws Exception {
		connection = connect();
		try (Statement statement = connection.createStatement()) {
			cleanUp(statement);
			// The user's primary group is wcp-group, which the next insert maps to template
			// wcp-gone; no template of that id is inserted here.
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name, primary_group)"
					+ " VALUES ('wcp-1', 'wcp', 'Widget', 'Page', 'wcp-group')");
			statement.executeUpdate("INSERT INTO group_widget_templates (group_id, template_id) VALUES ('wcp-group', 'wcp-gone')");
		}
	}

	private static void cleanUp(Statement statement) throws Exception {
		statement.executeUpdate("DELETE FROM users WHERE user_id = 'wcp-1'");
		// Only the user and the group mapping are removed, as no template rows are created.
		statement.executeUpdate("DELETE FROM group_widget_templates WHERE group_id = 'wcp-group'");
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
		// Transaction connections come from connect(), not from the proxied DataSource.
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
		// Each run gets its own settings object, built through the declared no-argument
		// constructor with access checks turned off.
		final Constructor<AppSettings> settings = AppSettings.class.getDeclaredConstructor();
		settings.setAccessible(true);
		final ContextManager contextManager = proxy(ContextManager.class,
				Map.of("getConnectionProvider", provider, "getSettings", settings.newInstance()));
		// The context implementation is loaded by name and opened with setAccessible.
		final Class<?> impl = Class.forName("com.lorlator.txserver.TransactionContextImpl");
		final Constructor<?> constructor = impl.getDeclaredConstructor(HttpServletRequest.class, HttpServletResponse.class,
				ContextManager.class, UserSession.class);
		constructor.setAccessible(true);
		final TransactionContext context = (TransactionContext) constructor.newInstance(
				proxy(HttpServletRequest.class, Map.of("getMethod", "GET")), null, contextManager,
				new UserSession(new UserAssignment("wcp-1"), null, true, TimeZone.getTimeZone("UTC")));
		final TransactionRegistry registry = TransactionRegistry.create(WidgetContainerPageTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass(txCode).getDeclaredConstructor().newInstance()).execute(context);
		context.getView().render(context);
		// The context's connection is committed when it runs without auto-commit.
		if (!context.getConnection().getAutoCommit()) {
			context.getConnection().commit();
		}
		return context.getPageBuffer().toString();
	}

	@Test
	void groupTemplateThatIsGoneShowsNoTemplate() throws Exception {
		// The whole page must equal the marker, so nothing else may be rendered.
		assertEquals("<div class=\"noTemplate\">noTemplate</div>", run("WidgetContainerPage"));
		assertEquals(48, proxy(ContextManager.class, Map.of()).getPageState().getSection());
	}
}
