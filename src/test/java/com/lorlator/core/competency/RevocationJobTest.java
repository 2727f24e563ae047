package com.lorlator.core.competency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A competency revocation after a transcript change, as the preload queue runs it on a
 * connection: where the user holds no competency granted by the course, the caches are cleared
 * and a chunked revocation is queued; where the user does, the competencies are worked out with
 * the application's logger, whose set-up unpacks a string table this build leaves encoded, so the
 * run fails there.
 */
class RevocationJobTest {

	private Connection connection;
	private final List<String> called = new ArrayList<>();

	/**
	 * Every non-default call is recorded so the test can see clearCaches was reached; only
	 * getInstanceName gets an answer.
	 */
	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
				if (method.isDefault()) {
					return InvocationHandler.invokeDefault(cm, method, args);
				}
				called.add(method.getName());
				return method.getName().equals("getInstanceName") ? "site-1"
						: method.getReturnType() == boolean.class ? false : null;
			});

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('rj-user', 'rj')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM competency_grants WHERE grant_id LIKE 'rj-%'");
			statement.executeUpdate("DELETE FROM preload_tasks WHERE requestor_user_id = 'rj-requestor'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'rj-user'");
		}
	}

	/**
	 * Both tests use the same arguments; the user id comes back as the revision in the queued
	 * configuration.
	 */
	private RevocationJob job() {
		return new RevocationJob(context, "rj-user", "rj-course", null, new Timestamp(0), "rj-requestor", false);
	}

	@Test
	void queuesAChunkedRevocationWhereTheCourseGrantedNothing() throws Exception {
		// With no grant row for rj-user and rj-course, the job takes the branch that never reaches
		// the logger.
		job().execute(connection);

		assertTrue(called.contains("clearCaches"), called.toString());
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT task_type, config FROM preload_tasks WHERE requestor_user_id = 'rj-requestor'")) {
			assertTrue(rs.next());
			assertEquals("COMPETENCY_REVOCATION_BY_REVISION", rs.getString(1));
			assertTrue(rs.getString(2).contains("\"revision\":\"rj-user\""), rs.getString(2));
		}
	}

	@Test
	void failsOnTheLoggerSetUpWhereTheCourseGrantedACompetency() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// A grant with rj-course as its source key sends the job down the branch that works
			// out the competencies.
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, source_key) VALUES ('rj-1', 'rj-c1', 'rj-user', 'rj-course')");
		}
		// Throwable, not Exception: both failures the logger's set-up can raise are Errors, and
		// which one arrives depends on whether an earlier test in the same JVM already touched the
		// class.
		final Throwable failure = assertThrows(Throwable.class, () -> job().execute(connection));
		// the first use sees the set-up fail in the logger's initialiser, later ones are told it can't initialise
		final String named = failure instanceof ExceptionInInitializerError
				? Arrays.toString(failure.getStackTrace()) : failure.getMessage();
		// Either way the logger factory's class name must show, tying the failure to its set-up
		// rather than to the SQL.
		assertTrue(named.contains(LoggerFactory.class.getName()), failure.toString());
	}
}
