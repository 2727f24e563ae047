/*
 * Checks the change-history transaction against the real database. Setup inserts one certification
 * and three history rows, two for participant zpt-1 and one for zpt-2. The test then builds a
 * context from proxies whose DataSource hands out the test's own connection and whose session
 * belongs to zpt-1. It runs the class the registry finds under the code and compares the JSON body
 * exactly. Rows are removed by their "zpt-" prefix and the fixed certification id before and after
 * each test.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.hierarchy.ConnectionProvider;
import com.lorlator.transaction.Transaction;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The change history of a participant's certifications, as the transaction dispatch runs it: the
 * registry finds PorscheZPTListChangeHistory under its code, and it answers with the changes of the
 * signed-in participant, the latest first, as JSON.
 */
class PorscheZPTListChangeHistoryTest {

	private Connection connection;

	/**
	 * Answers by method name alone, whatever the arguments. Unanswered default methods run their
	 * own bodies; any other unanswered method gives null, false for boolean, or the Integer 0 for
	 * other primitives.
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
	void history() throws Exception {
		// The URL, user and password come from system properties, with a local database as the
		// default.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clearing first keeps leftovers of an interrupted run from clashing with the fixed
		// certification id.
		delete();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO certifications (certification_id, label) VALUES (90417, 'Service Technician')");
			statement.executeUpdate("INSERT INTO porsche_certification_history (user_id, certification_id, status, changed_on, changed_by) "
					+ "VALUES ('zpt-1', 90417, 'CERTIFIED', '2026-03-01 10:00:00', 'trainer-1'), "
					+ "('zpt-1', 90417, 'ENROLLED', '2026-01-15 09:00:00', 'zpt-1'), "
					+ "('zpt-2', 90417, 'CERTIFIED', '2026-02-01 08:00:00', 'trainer-1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		// the request's connection ends in a transaction of its own: commit it, then remove the rows
		connection.setAutoCommit(true);
		// Runs in autocommit mode, so the removal is committed too.
		delete();
		connection.close();
	}

	private void delete() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM porsche_certification_history WHERE user_id LIKE 'zpt-%'");
			statement.executeUpdate("DELETE FROM certifications WHERE certification_id = 90417");
		}
	}

	@Test
	void listsTheChangesOfTheSignedInParticipantLatestFirst() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// The transaction reads through the test's own connection, so it sees the rows the setup
		// inserted on it.
		final ConnectionProvider provider = new ConnectionProvider(proxy(DataSource.class, Map.of("getConnection", connection)));
		// The request answers only getMethod, as GET; the settings are the AppSettings instance
		// and the session's time zone is UTC.
		final TransactionContextImpl context = new TransactionContextImpl(proxy(HttpServletRequest.class, Map.of("getMethod", "GET")),
				proxy(HttpServletResponse.class, Map.of("getOutputStream", out)),
				proxy(ContextManager.class, Map.of("getConnectionProvider", provider, "getSettings", AppSettings.getInstance())),
				new UserSession(new UserAssignment("zpt-1"), null, true, TimeZone.getTimeZone("UTC")));
		((Transaction) TransactionRegistry.create(getClass().getClassLoader()).getTransactionClass("PorscheZPTListChangeHistory")
				.getDeclaredConstructor().newInstance()).execute(context);
		// Only zpt-1's two rows appear, CERTIFIED before ENROLLED, and changedOn carries a ".0"
		// fraction, the form java.sql.Timestamp's toString gives.
		assertEquals("[{\"certificationId\":90417,\"label\":\"Service Technician\",\"status\":\"CERTIFIED\","
				+ "\"changedOn\":\"2026-03-01 10:00:00.0\",\"changedBy\":\"trainer-1\"},"
				+ "{\"certificationId\":90417,\"label\":\"Service Technician\",\"status\":\"ENROLLED\","
				+ "\"changedOn\":\"2026-01-15 09:00:00.0\",\"changedBy\":\"zpt-1\"}]", body.toString(StandardCharsets.UTF_8));
	}
}
