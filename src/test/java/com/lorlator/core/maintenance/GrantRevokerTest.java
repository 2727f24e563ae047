/*
 * Seeds a competency with one course source, one completion and four grants, then runs the
 * 'grantRevoker' entry of DefaultTasks through TaskExecutor, as the scheduler would. The context
 * proxy hands the task a second connection. After the run, the test reads the revoked grants and
 * any new grant back on its own connection. Every seeded id starts with 'gr-', so clean-up can
 * find and remove these rows.
 */
package com.lorlator.core.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.schedule.TaskContext;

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
 * The listed grant revoker, as the scheduler runs it: of the competency grants expired before
 * today, the temporary ones are revoked; a permanent one is revoked where no completion of the
 * user grants the competency any more, and granted anew at the proficiency a completion still
 * grants where there is one.
 */
class GrantRevokerTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('gr-u1', 'gr1'), ('gr-u2', 'gr2')");
			statement.executeUpdate("INSERT INTO competencies (competency_id, default_level) VALUES ('gr-c1', 'basic')");
			// Completing course 'gr-k1' grants 'gr-c1' at 'advanced', which differs from the
			// competency's default level of 'basic'.
			statement.executeUpdate("INSERT INTO competency_sources (competency_id, course_id, grant_value) VALUES ('gr-c1', 'gr-k1', 'advanced')");
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id, completion_date) VALUES ('gr-t1', 'gr-u1', 'gr-k1', '2020-01-01')");
			// There are four cases. gr-1 is temporary and expired. gr-2 is permanent and expired,
			// for the user who has a completion. gr-3 is permanent and expired, for a user with no
			// completion. gr-4 is temporary but expires in the future.
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, grant_value, expiry_date, temporary) VALUES "
					+ "('gr-1', 'gr-c1', 'gr-u3', 'basic', '2000-01-01', TRUE), ('gr-2', 'gr-c1', 'gr-u1', 'basic', '2000-01-01', FALSE), "
					+ "('gr-3', 'gr-c1', 'gr-u2', 'basic', '2000-01-01', FALSE), ('gr-4', 'gr-c1', 'gr-u4', 'basic', '2999-01-01', TRUE)");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Deleting by competency also removes any grant the run created, since such a grant
			// carries 'gr-c1' too. Grants go before the competency and users that they refer to.
			statement.executeUpdate("DELETE FROM competency_grants WHERE competency_id = 'gr-c1'");
			statement.executeUpdate("DELETE FROM transcripts WHERE transcript_id = 'gr-t1'");
			statement.executeUpdate("DELETE FROM competency_sources WHERE competency_id = 'gr-c1'");
			statement.executeUpdate("DELETE FROM competencies WHERE competency_id = 'gr-c1'");
			statement.executeUpdate("DELETE FROM users WHERE user_id LIKE 'gr-u%'");
		}
	}

	/**
	 * Collects the first column of every row as a string, in the order the query returns them.
	 */
	private List<String> rows(final String sql) throws Exception {
		final List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	@Test
	void revokesTheExpiredGrantsNoCompletionHoldsAnyMore() throws Exception {
		// getConnection on the context returns this separate connection to the task; it is closed
		// once the run ends.
		final Connection pooled = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getConnection") ? pooled : null);
		// The task is looked up by name in the default task list, so its type, frequency and
		// description are the configured ones.
		final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
				.filter(task -> task.getTaskName().equals("grantRevoker")).findFirst().orElseThrow();
		new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(), entry.getDisplayFrequency(), "run-1",
				"grantRevoker", entry.getJobDetail().getDescription());
		pooled.close();

		// gr-1 (temporary, expired) and gr-3 (no completion) are revoked. gr-2 is left unflagged,
		// and gr-4 has not yet expired.
		assertEquals(List.of("gr-1", "gr-3"), rows("SELECT grant_id FROM competency_grants WHERE competency_id = 'gr-c1' AND revoked ORDER BY grant_id"));
		// A grant whose id lacks the 'gr-' prefix can only come from the run. Here gr-u1's
		// completion grants the competency again at 'advanced'.
		assertEquals(List.of("gr-u1 advanced"), rows("SELECT CONCAT(user_id, ' ', grant_value) FROM competency_grants "
				+ "WHERE competency_id = 'gr-c1' AND grant_id NOT LIKE 'gr-%'"));
	}
}
