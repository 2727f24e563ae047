/*
 * Runs BatchedSyncTask for revision bst-r1 over two seeded grants, one for each revision, on a
 * connection with auto-commit off. The test expects only bst-1 to be revoked and no task_log rows
 * to remain under the task's id.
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
 * The batched revocation by revision, run on a connection: the grants of the revision are
 * revoked, the others kept.
 */
class BatchedSyncTaskTest {

	private Connection connection;

	/**
	 * Default methods run their own body; getInstanceName, getSettings and isStarted get fixed
	 * answers, other boolean methods false, since null would fail to unbox, and the rest null.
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
		// cleanUp() turns auto-commit on before deleting, so leftovers are removed at once, before
		// the inserts.
		cleanUp();
		// From here the seed inserts and the task's work stay in a transaction until an explicit
		// commit.
		connection.setAutoCommit(false);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, revision) VALUES "
					+ "('bst-1', 'comp-1', 'user-1', 'bst-r1'), ('bst-2', 'comp-1', 'user-2', 'bst-r2')");
		}
		// Commits the seed rows before the test runs.
		connection.commit();
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Under JDBC, switching auto-commit back on commits any open transaction, so work left
		// uncommitted by a failed test is kept and then deleted below.
		connection.setAutoCommit(true);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM competency_grants WHERE grant_id LIKE 'bst-%'");
		}
	}

	@Test
	void revokesTheGrantsOfTheRevision() throws Exception {
		// Revision bst-r1 with requestor-1; the second and third arguments are null.
		final BatchedSyncTask task = new BatchedSyncTask(context, null, null, "bst-r1", "requestor-1");
		task.execute(connection);
		// Commits what execute did on the shared connection before the checks.
		connection.commit();

		final List<String> ids = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT grant_id FROM competency_grants WHERE grant_id LIKE 'bst-%' AND revoked")) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		assertEquals(List.of("bst-1"), ids);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM task_log WHERE task_id = '" + task.getTaskId() + "'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
