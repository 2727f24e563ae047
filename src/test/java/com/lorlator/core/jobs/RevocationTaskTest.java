/*
 * Runs RevocationTask for a user and a course that have no seeded grants, and checks two effects.
 * The first is a clearCaches call on the context, which the proxy records. The second is a
 * COMPETENCY_REVOCATION_BY_REVISION row in preload_tasks whose JSON config carries the revision.
 * Queued rows are found and cleaned up by the requestor id passed to the task.
 */
package com.lorlator.core.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The revocation task after a transcript change, run on a connection: where the
 * course granted the user nothing, the caches are cleared and a revocation by revision is queued.
 */
class RevocationTaskTest {

	private Connection connection;
	/**
	 * Holds the names of the non-default context methods the task calls, in call order, as the
	 * proxy below records them.
	 */
	private final List<String> called = new ArrayList<>();

	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
				if (method.isDefault()) {
					return InvocationHandler.invokeDefault(cm, method, args);
				}
				// The call is recorded before it is answered, so every non-default call counts,
				// whatever it returns.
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
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('rt-user', 'rt')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Queued rows are removed by the requestor id the test passes to the task.
			statement.executeUpdate("DELETE FROM preload_tasks WHERE requestor_user_id = 'rt-requestor'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'rt-user'");
		}
	}

	@Test
	void queuesARevocationByRevisionWhereTheCourseGrantedNothing() throws Exception {
		// The user and course ids match no competency source, which gives the case where the
		// course granted nothing.
		new RevocationTask(context, "rt-user", "rt-course", null, new Timestamp(0), "rt-requestor", false).execute(connection);

		// The recorded names are passed as the failure message, so a miss shows what was called
		// instead.
		assertTrue(called.contains("clearCaches"), called.toString());
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT task_type, config FROM preload_tasks WHERE requestor_user_id = 'rt-requestor'")) {
			assertTrue(rs.next());
			assertEquals("COMPETENCY_REVOCATION_BY_REVISION", rs.getString(1));
			// The revision in the config is the user id 'rt-user', so the queued revocation is
			// keyed by that user.
			assertTrue(rs.getString(2).contains("\"revision\":\"rt-user\""), rs.getString(2));
		}
	}
}
