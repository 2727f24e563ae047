/*
 * Seeds two competency grants with different revisions, then runs CompetencyRevocationSync for one
 * revision inside a manually committed transaction. It checks that only that revision's grant is
 * flagged revoked and that no task_log row was written under the task's id. The proxy context
 * answers the instance name, the application settings and a started state.
 */
package com.lorlator.core.jobs;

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
 * The revocation by revision, run on a connection: the grants of the revision are
 * revoked, the others kept.
 */
class CompetencyRevocationSyncTest {

	private Connection connection;

	/**
	 * Default methods run their body. Unknown boolean methods answer false, because a null would
	 * fail to unbox to the primitive return type.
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
		cleanUp();
		// Auto-commit is turned off so the test controls commits; the seed is then committed
		// explicitly so the task can see it.
		connection.setAutoCommit(false);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, revision) VALUES "
					+ "('crs-1', 'comp-1', 'user-1', 'crs-r1'), ('crs-2', 'comp-1', 'user-2', 'crs-r2')");
		}
		connection.commit();
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Auto-commit is restored before the delete so the clean-up takes effect without a commit
		// call. At set-up this runs before auto-commit is switched off.
		connection.setAutoCommit(true);
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM competency_grants WHERE grant_id LIKE 'crs-%'");
		}
	}

	@Test
	void revokesTheGrantsOfTheRevision() throws Exception {
		// 'crs-r1' matches only grant 'crs-1', so 'crs-2', which has revision 'crs-r2', must stay
		// unrevoked.
		final CompetencyRevocationSync task = new CompetencyRevocationSync(context, null, null, "crs-r1", "requestor-1");
		task.execute(connection);
		// The task runs on the non-auto-commit connection, so its changes are committed here
		// before they are read.
		connection.commit();

		final List<String> ids = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT grant_id FROM competency_grants WHERE grant_id LIKE 'crs-%' AND revoked")) {
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		assertEquals(List.of("crs-1"), ids);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM task_log WHERE task_id = '" + task.getTaskId() + "'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
