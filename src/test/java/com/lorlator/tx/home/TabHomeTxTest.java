/*
 * Runs the tab-layout Home transactions end to end on a live MariaDB database and checks fragments
 * of the HTML they render. fill() seeds one user and four articles through the fixture connection.
 * run() then looks a transaction up by its code, executes it on a context built from dynamic
 * proxies, renders the view it set and returns the page buffer. Transactions get fresh connections
 * from connect(), never the fixture's, and fill() and empty() clean the same rows.
 */
package com.lorlator.tx.home;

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
 * The portal Home pages of the tab layout as the transaction dispatch runs them and renders the view
 * they set, on the application's database: the newest news on top with the sessions that read it,
 * the older news, and the promotions as hotspots.
 */
class TabHomeTxTest {

	private Connection connection;

	/**
	 * Implements the interface with a dynamic proxy whose answers are keyed by method name alone,
	 * so overloads of one name share an answer; unlisted default methods run their own body, and
	 * the rest return null for object types, Boolean.FALSE for boolean and an Integer zero for
	 * other primitive types.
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
	 * URL, user and password come from system properties, falling back to a local database with
	 * SSL disabled; each call opens a new connection.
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
			// Cleaning first removes rows a failed earlier run left, so the inserts start from
			// known data.
			cleanUp(statement);
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES ('tabhome-1', 'th', 'Tab', 'Home')");
			// th-3 has the newest updated_date but an expire_date in the past, so the test expects
			// th-2 as top news, th-1 alone in the older list and th-4, of type promotion, among
			// the hotspots.
			statement.executeUpdate("INSERT INTO news_article (article_id, title, teaser, article_type, updated_date, expire_date) VALUES"
					+ " ('th-1', 'Old news', 'o', 'news', '2026-01-01', NULL), ('th-2', 'Top news', 'Read me', 'news', '2026-01-02', NULL),"
					+ " ('th-3', 'Gone news', 'g', 'news', '2026-01-03', '2020-01-01'), ('th-4', 'Spring offer', 'p', 'promotion', '2026-01-01', NULL)");
		}
	}

	private static void cleanUp(Statement statement) throws Exception {
		statement.executeUpdate("DELETE FROM users WHERE user_id = 'tabhome-1'");
		// The hits the runs record for th- articles are removed too, so each test starts counting
		// from zero.
		statement.executeUpdate("DELETE FROM news_article_hits WHERE article_id LIKE 'th-%'");
		statement.executeUpdate("DELETE FROM news_article WHERE article_id LIKE 'th-%'");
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
		// The override opens every connection with connect(), so nothing is asked of the proxied
		// DataSource, whose methods return only defaults.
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
		final Constructor<AppSettings> settings = AppSettings.class.getDeclaredConstructor();
		settings.setAccessible(true);
		final ContextManager contextManager = proxy(ContextManager.class,
				Map.of("getConnectionProvider", provider, "getSettings", settings.newInstance()));
		// The context implementation is loaded by name and its constructor made accessible, since
		// this test lives outside the txserver package.
		final Class<?> impl = Class.forName("com.lorlator.txserver.TransactionContextImpl");
		final Constructor<?> constructor = impl.getDeclaredConstructor(HttpServletRequest.class, HttpServletResponse.class,
				ContextManager.class, UserSession.class);
		constructor.setAccessible(true);
		final TransactionContext context = (TransactionContext) constructor.newInstance(
				proxy(HttpServletRequest.class, Map.of("getMethod", "GET")), null, contextManager,
				new UserSession(new UserAssignment("tabhome-1"), null, true, TimeZone.getTimeZone("UTC")));
		final TransactionRegistry registry = TransactionRegistry.create(TabHomeTxTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass(txCode).getDeclaredConstructor().newInstance()).execute(context);
		context.getView().render(context);
		// Committing keeps the hit this run recorded, so the next run, on a new connection, sees
		// it.
		if (!context.getConnection().getAutoCommit()) {
			context.getConnection().commit();
		}
		return context.getPageBuffer().toString();
	}

	@Test
	void portalShowsTheTopNewsWithItsReadersTheOlderNewsAndTheHotspots() throws Exception {
		final String page = run("TabHomeTx");
		// After this first run the top article shows one hit; the second run below is expected to
		// count two.
		assertTrue(page.contains("<h2>Top news</h2><p>Read me</p><span class=\"hits\">1</span>"), page);
		assertTrue(page.contains("<ul class=\"news\"><li>Old news</li></ul><ul class=\"hotspots\"><li>Spring offer</li></ul>"), page);
		assertTrue(run("TabHomeTx").contains("<span class=\"hits\">2</span>"));
	}

	@Test
	void plainNewsShowsTheHotspots() throws Exception {
		assertTrue(run("TabPlainNewsHome").contains("<ul class=\"hotspots\"><li>Spring offer</li></ul>"));
	}
}
