/*
 * Runs ChunkedUpdateTask over three seeded grants: cut-1 and cut-2 belong to revision cut-r1, and
 * cut-3 to cut-r2. The first test runs a fresh task for cut-r1 and expects both of its grants
 * revoked and its task_log rows gone. The second logs a chunk naming cut-3 under the id cut-task
 * and builds the task from that id and RevisionTaskFields JSON. It then expects only cut-3 revoked
 * and the log emptied.
 */
package com.lorlator.core.competency;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.config.app.AppSettings;
import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A revocation by revision, as the preload queue runs it on a connection: the grants of the
 * revision are revoked, chunk by chunk through the task log, which is empty once done; a run that
 * finds chunks of an earlier one in the log revokes those.
 */
class ChunkedUpdateTaskTest {

	private Connection connection;

	/**
	 * Default methods run their own body; instance name, settings and isStarted get fixed answers,
	 * other boolean methods false so nothing unboxes null, and the rest null.
	 */
	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
				if (method.isDefault()) {
					return InvocationHandler.invokeDefault(cm, method, args);
				}
				switch (method.getName()) {
				case "getInstanceName":
					return "site-1";
				case "getSettings":
					return AppSettings.getInstance();
				case "isStarted":
					return true;
				default:
					return method.getReturnType() == boolean.class ? false : null;
				}
			});

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// cleanUp() runs first, with auto-commit on, so leftover grants and log rows are removed
		// before the inserts.
		cleanUp();
		connection.setAutoCommit(false);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, revision) VALUES "
					+ "('cut-1', 'comp-1', 'user-1', 'cut-r1'), ('cut-2', 'comp-2', 'user-1', 'cut-r1'), ('cut-3', 'comp-1', 'user-2', 'cut-r2')");
		}
		connection.commit();
	}

	@AfterEach
	void cleanUp() throws Exception {
		connection.setAutoCommit(true);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM competency_grants WHERE grant_id LIKE 'cut-%'");
			// Task ids built with instance name site-1 start with "site-1-", which this pattern
			// catches; cut-task is the id the resume test logs by hand.
			statement.executeUpdate("DELETE FROM task_log WHERE task_id LIKE 'site-1-%' OR task_id = 'cut-task'");
		}
	}

	/**
	 * Returns the ids of revoked test grants sorted by id, so list comparisons do not depend on
	 * row order.
	 */
	private List<String> revoked() throws Exception {
		final List<String> ids = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT grant_id FROM competency_grants WHERE grant_id LIKE 'cut-%' AND revoked ORDER BY grant_id")) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		return ids;
	}

	/**
	 * Counts the task_log rows for one task id, concatenated into the SQL.
	 */
	private int logged(final String taskId) throws Exception {
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM task_log WHERE task_id = '" + taskId + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void revokesTheGrantsOfTheRevision() throws Exception {
		// Revision cut-r1 with requestor-1; the second and third arguments are null.
		final ChunkedUpdateTask task = new ChunkedUpdateTask(context, null, null, "cut-r1", "requestor-1");
		task.execute(connection);
		connection.commit();

		// Both cut-r1 grants are revoked and cut-3, of cut-r2, is not.
		assertEquals(List.of("cut-1", "cut-2"), revoked());
		assertEquals(0, logged(task.getTaskId()));
	}

	@Test
	void goesOnWithTheChunksAnEarlierRunLogged() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// The chunk at position 0 is a JSON array with one entry giving competency comp-1,
			// user user-2 and grant cut-3, matching the seeded cut-3 row.
			statement.executeUpdate("INSERT INTO task_log (task_id, position, text) VALUES ('cut-task', 0, "
					+ "'[{\"key\":\"comp-1\",\"name\":\"user-2\",\"id\":\"cut-3\",\"validity\":0}]')");
		}
		// Commits the log row before the task reads it.
		connection.commit();
		// This constructor takes an existing task id, the requestor and a JSON field string;
		// toJson(null, null, "cut-r1") encodes revision cut-r1.
		final ChunkedUpdateTask task = new ChunkedUpdateTask(context, "cut-task", "requestor-1",
				RevisionTaskFields.toJson(null, null, "cut-r1"));
		task.execute(connection);
		connection.commit();

		// Only cut-3 is revoked, even though the fields name cut-r1: this run revokes the grant
		// named in the logged chunk and leaves cut-1 and cut-2 untouched.
		assertEquals(List.of("cut-3"), revoked());
		// The logged chunk is removed once processed.
		assertEquals(0, logged("cut-task"));
	}
}
