/*
 * Runs a PersistAction over a DbTaskService holding one test task, on a live connection. A proxied
 * ContextManager supplies a fixed server timestamp of 5000 ms. The test task writes the session's
 * current time into name_records. The test then checks that value and the service's lastRun, both
 * of which should match the context's timestamp.
 */
package com.lorlator.core.dbtasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The persist action runs the service's database tasks on its connection, stamped with the context's time. */
class PersistActionTest {

	private Connection connection;

	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
				if (method.isDefault()) {
					return InvocationHandler.invokeDefault(cm, method, args);
				}
				// Every call to getServerTimestamp returns 5000 ms past the epoch. Boolean methods
				// get false because null cannot be returned for a primitive.
				return method.getName().equals("getServerTimestamp") ? new Timestamp(5000L)
						: method.getReturnType() == boolean.class ? false : null;
			});

	@BeforeEach
	void connect() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Removes rows from an aborted earlier run before the test inserts pa-1.
		cleanUp();
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM name_records WHERE code LIKE 'pa-%'");
		}
	}

	@Test
	void runsTheServiceTasksOnTheConnection() throws Exception {
		final DbTaskService service = new DbTaskService();
		// The task stores the session's current time in milliseconds as the name, so the test can
		// see which time the task was given.
		service.tasks.add((conn, session) -> {
			try (Statement statement = conn.createStatement()) {
				statement.executeUpdate("INSERT INTO name_records (code, name) VALUES ('pa-1', '" + session.getCurrentDate().getTime() + "')");
			}
		});

		new PersistAction(service, context, new TaskContext(context, null, null)).perform(connection);

		// lastRun is set from the context's 5000 ms server timestamp.
		assertEquals(5000L, service.lastRun);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT name FROM name_records WHERE code = 'pa-1'")) {
			assertTrue(rs.next());
			// The stored 5000 shows the session's current date came from the context, not from the
			// database clock.
			assertEquals("5000", rs.getString(1));
		}
	}
}
