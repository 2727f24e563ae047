/*
 * Runs the two tab-layout feed Home transactions on a live database and checks the order and shape
 * of the entries they render. fill() seeds two channels and three entries. run() sets an entry
 * count of one with details shown, builds a context from proxies and fresh settings, executes the
 * transaction looked up by its code and renders its view into the page buffer. Each transaction
 * connection comes from connect(), apart from the fixture connection.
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
 * The two feed Home pages of the tab layout as the transaction dispatch runs them and renders the
 * view they set, on the application's database: the newest entries, under their channel or their day.
 */
class TabRssHomeTxTest {

	private Connection connection;

	/**
	 * Answers by method name from the map, runs default methods, and otherwise returns null,
	 * Boolean.FALSE for boolean or an Integer zero for other primitives.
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
	 * Every call opens a new connection, with a local database as the fallback URL.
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
			// Alpha news has the higher id but sorts first by title, which is the order the
			// by-channel test expects.
			statement.executeUpdate("INSERT INTO feed_channels (channel_id, title, url) VALUES (9901, 'Zeta news', 'http://z'),"
					+ " (9902, 'Alpha news', 'http://a')");
			// Zeta gets two entries and A mid gets no link; with one entry a channel only Z new,
			// the later Zeta entry, should show.
			statement.executeUpdate("INSERT INTO feed_entries (channel_id, title, link, summary, published) VALUES"
					+ " (9901, 'Z old', 'http://z/1', 'z one', '2026-01-01 10:00:00'),"
					+ " (9901, 'Z new', 'http://z/2', 'z two', '2026-01-03 10:00:00'),"
					+ " (9902, 'A mid', NULL, 'a one', '2026-01-02 10:00:00')");
		}
	}

	private static void cleanUp(Statement statement) throws Exception {
		statement.executeUpdate("DELETE FROM feed_entries WHERE channel_id IN (9901, 9902)");
		statement.executeUpdate("DELETE FROM feed_channels WHERE channel_id IN (9901, 9902)");
	}

	@AfterEach
	void empty() throws Exception {
		try (Statement statement = connection.createStatement()) {
			cleanUp(statement);
		}
		connection.close();
	}

	private String run(final String txCode) throws Exception {
		// Both are set before AppSettings is built below, and they stay set in this JVM after the
		// test ends.
		System.setProperty("lorlator.feedEntryCount", "1");
		System.setProperty("lorlator.feedShowDetails", "true");
		final DataSource dataSource = proxy(DataSource.class, Map.of());
		// Each connection the transaction asks for is opened anew with connect().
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
		// the settings as the application reads them from system properties, one entry a channel, with details
		final Constructor<AppSettings> settings = AppSettings.class.getDeclaredConstructor();
		settings.setAccessible(true);
		final ContextManager contextManager = proxy(ContextManager.class,
				Map.of("getConnectionProvider", provider, "getSettings", settings.newInstance()));
		// The context implementation is reached by reflection from outside its package.
		final Class<?> impl = Class.forName("com.lorlator.txserver.TransactionContextImpl");
		final Constructor<?> constructor = impl.getDeclaredConstructor(HttpServletRequest.class, HttpServletResponse.class,
				ContextManager.class, UserSession.class);
		constructor.setAccessible(true);
		final TransactionContext context = (TransactionContext) constructor.newInstance(
				proxy(HttpServletRequest.class, Map.of("getMethod", "GET")), null, contextManager,
				new UserSession(new UserAssignment("rss-1"), null, true, TimeZone.getTimeZone("UTC")));
		final TransactionRegistry registry = TransactionRegistry.create(TabRssHomeTxTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass(txCode).getDeclaredConstructor().newInstance()).execute(context);
		context.getView().render(context);
		return context.getPageBuffer().toString();
	}

	@Test
	void byChannelShowsTheNewestEntriesOfEachChannelUnderItsTitle() throws Exception {
		final String page = run("TabRssByChannelHomeTx");
		// A mid has no link, so it is expected as plain text followed by its summary; Z new has
		// one and is expected as a link opening a new window.
		assertTrue(page.matches(".*<h3>Alpha news</h3><ul><li>A mid<div class=\"feedSummary\">a one</div></li></ul>"
				+ "<h3>Zeta news</h3><ul><li><a href=\"http://z/2\" target=\"_blank\">Z new</a>.*"), page);
		// Z old is the older of Zeta's two entries and falls outside the count of one.
		assertTrue(!page.contains("Z old"), page);
	}

	@Test
	void byDateShowsTheNewestEntriesUnderTheirDay() throws Exception {
		final String page = run("TabRssByDateHomeTx");
		// The day heading is only checked to end in the year; Z new of 3 January is the newest
		// entry, and A mid of 2 January must be left out.
		assertTrue(page.matches(".*<h3>[^<]*2026</h3><ul><li><a href=\"http://z/2\".*"), page);
		assertTrue(!page.contains("A mid"), page);
	}
}
