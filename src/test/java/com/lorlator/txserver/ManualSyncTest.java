package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;
import com.lorlator.util.cache.factory.TaskManager;
import com.lorlator.util.cache.factory.TaskScope;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The manual MEKP sync as the transaction dispatch runs it: the registry finds ManualSync, which
 * runs the full sync in the background against the host (its stand-in: nothing to download, the
 * licence refused); the sync start keeps the host's retry count, and no licence is stored.
 */
class ManualSyncTest {

	private Connection connection;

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
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'mekpsync-1'");
			statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name) VALUES ('mekpsync-1', 'msync', 'Max', 'Sync')");
			statement.executeUpdate("UPDATE mekp_sync_properties SET pending_count = 7 WHERE property_key = 'retry'");
			statement.executeUpdate("DELETE FROM mekp_license_properties");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'mekpsync-1'");
		}
		connection.close();
	}

	@Test
	void theSyncKeepsTheHostsRetryCountAndStoresNoLicence() throws Exception {
		final Map<String, Object> answers = new HashMap<>();
		answers.put("getConnectionProvider", new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection))));
		answers.put("getSettings", AppSettings.getInstance());
		answers.put("getConnection", connection);
		answers.put("getVersion", "1");
		final ContextManager contextManager = proxy(ContextManager.class, answers);
		final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, Map.of("getMethod", "GET")), null,
				contextManager, new UserSession(new UserAssignment("mekpsync-1"), null, true, TimeZone.getTimeZone("UTC")));
		final TransactionRegistry registry = TransactionRegistry.create(ManualSyncTest.class.getClassLoader());
		((Transaction) registry.getTransactionClass("ManualSync").getDeclaredConstructor().newInstance()).execute(context);

		// the licence step stops the sync: its response class can't initialise (empty string table)
		boolean ended = false;
		for (int tries = 0; !ended && tries < 100; tries++) {
			try {
				TaskManager.getInstance().getResults("mekpsync-1", TaskScope.MEKP_SYNC);
				ended = true;
			} catch (TimeoutException e) {
				Thread.sleep(100);
			} catch (ExecutionException e) {
				ended = true;
			}
		}
		assertTrue(ended);
		try (Statement statement = connection.createStatement()) {
			try (ResultSet rows = statement.executeQuery("SELECT pending_count FROM mekp_sync_properties WHERE property_key = 'retry'")) {
				assertTrue(rows.next());
				assertEquals(0, rows.getInt(1));
			}
			try (ResultSet rows = statement.executeQuery("SELECT 1 FROM mekp_license_properties")) {
				assertFalse(rows.next());
			}
		}
	}
}
