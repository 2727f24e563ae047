/*
 * Runs the grant revoke task from the default task listing through TaskExecutor, as the scheduler
 * would, against a live database seeded with one competency, one course that grants it and one
 * completion. The task gets its own connection through a proxied ContextManager. The test
 * connection then reads back which grants were revoked and which were newly created. A second test
 * calls GrantQueryDao directly to show that its lookup picks the latest grant of a user's
 * competency. cleanUp runs before each seeding and after each test.
 */
package com.lorlator.core.dbtasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.R.TaskExecutor;
import com.lorlator.config.app.DefaultTasks;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.dao.competency.GrantQueryDao;
import com.lorlator.schedule.TaskContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The listed grant revoke task of the database tasks, as the scheduler runs it: an expired
 * temporary grant is revoked; an expired permanent one is revoked where no completion of the user
 * grants the competency any more, and granted anew at the proficiency a completion still grants.
 */
class GrantRevokeTaskTest {

	/**
	 * Read once per class, so the test connection and the task's own connection both reach the
	 * same database.
	 */
	private static final String URL = System.getProperty("lorlator.db.url", "jdbc:mariadb://localhost:3306/lorlator?sslMode=disable");
	private static final String USER = System.getProperty("lorlator.db.user", "lorlator");
	private static final String PASSWORD = System.getProperty("lorlator.db.password", "");

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(URL, USER, PASSWORD);
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('grt-u1', 'grt1')");
			// The competency's default level is basic, so a new grant at expert can only come from
			// the course source below.
			statement.executeUpdate("INSERT INTO competencies (competency_id, default_level) VALUES ('grt-c1', 'basic')");
			// Completing course grt-k1 grants grt-c1 at the expert level.
			statement.executeUpdate("INSERT INTO competency_sources (competency_id, course_id, grant_value) VALUES ('grt-c1', 'grt-k1', 'expert')");
			// grt-u1 is the only user with a completion of grt-k1. grt-u2 and grt-u3 have none.
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id, completion_date) VALUES ('grt-t1', 'grt-u1', 'grt-k1', '2021-01-01')");
			// All three grants expired in 2001. grt-1 is temporary, so it is revoked. grt-2
			// belongs to grt-u1, whose completion still grants the competency. grt-3 belongs to
			// grt-u3, who has no completion, so it is revoked.
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, grant_value, expiry_date, temporary) VALUES "
					+ "('grt-1', 'grt-c1', 'grt-u2', 'basic', '2001-01-01', TRUE), ('grt-2', 'grt-c1', 'grt-u1', 'basic', '2001-01-01', FALSE), "
					+ "('grt-3', 'grt-c1', 'grt-u3', 'basic', '2001-01-01', FALSE)");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Deletes by competency rather than grant id, so the grant the task creates with a
			// generated id is removed as well.
			statement.executeUpdate("DELETE FROM competency_grants WHERE competency_id = 'grt-c1'");
			statement.executeUpdate("DELETE FROM transcripts WHERE transcript_id = 'grt-t1'");
			statement.executeUpdate("DELETE FROM competency_sources WHERE competency_id = 'grt-c1'");
			statement.executeUpdate("DELETE FROM competencies WHERE competency_id = 'grt-c1'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'grt-u1'");
		}
	}

	/**
	 * Collects the first column of each row as a string, in the order the query returns the rows.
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
	void revokesExpiredGrantsNoCompletionHoldsAndGrantsAnewWhatOneStillHolds() throws Exception {
		// A second connection is handed to the task through getConnection and closed after the
		// run, while the test connection stays open for the checks.
		final Connection pooled = DriverManager.getConnection(URL, USER, PASSWORD);
		final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getConnection") ? pooled : null);
		// orElseThrow fails the test if grantRevokeTask is missing from the default listing.
		final TaskEntry entry = DefaultTasks.getInstance().getTasks().stream()
				.filter(task -> task.getTaskName().equals("grantRevokeTask")).findFirst().orElseThrow();
		// The task class name is taken from the entry's job detail description, the same way the
		// scheduler's entry carries it.
		new TaskExecutor().execute(new TaskContext(context, null, null), entry.getTaskType(), entry.getDisplayFrequency(), "run-1",
				"grantRevokeTask", entry.getJobDetail().getDescription());
		pooled.close();

		// ORDER BY keeps the list comparison stable: grt-1 (temporary) and grt-3 (no completion),
		// but not grt-2.
		assertEquals(List.of("grt-1", "grt-3"), rows("SELECT grant_id FROM competency_grants WHERE competency_id = 'grt-c1' AND revoked ORDER BY grant_id"));
		// Only a grant the task created has an id outside the grt- prefix. Exactly one is
		// expected, for grt-u1 at expert, which is the source's grant_value rather than the
		// default basic.
		assertEquals(List.of("grt-u1 expert"), rows("SELECT CONCAT(user_id, ' ', grant_value) FROM competency_grants "
				+ "WHERE competency_id = 'grt-c1' AND grant_id NOT LIKE 'grt-%'"));
	}

	@Test
	void looksUpTheLatestGrantOfTheUsersCompetency() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Same user and competency twice. grt-4 was granted in 2022 and grt-5 in 2020.
			statement.executeUpdate("INSERT INTO competency_grants (grant_id, competency_id, user_id, grant_value, grant_date) VALUES "
					+ "('grt-4', 'grt-c1', 'grt-u4', 'expert', '2022-01-01'), ('grt-5', 'grt-c1', 'grt-u4', 'basic', '2020-01-01')");
		}
		// The lookups are keyed by user, then by competency. The later grant_date wins, so grt-4
		// is returned.
		assertEquals("grt-4", new GrantQueryDao(connection).loadLookups(Set.of("grt-c1"), Set.of("grt-u4")).get("grt-u4").get("grt-c1").getId());
	}
}
