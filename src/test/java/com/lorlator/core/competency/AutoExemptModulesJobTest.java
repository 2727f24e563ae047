/*
 * Seeds aemj-user with an in-process transcript for aemj-m1 and a completed one for aemj-m2. The
 * test runs AutoExemptModulesJob for the list "aemj-m1, aemj-m2,aemj-m3" on the test connection.
 * It then reads all of the user's transcripts in course order and compares course, decoded status
 * and comments.
 */
package com.lorlator.core.competency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.course.CourseStatus;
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
 * An auto-exempt-modules task, as the preload queue runs it on a connection: the user's modules
 * of the list are marked exempt with the reason, but for those already completed; a module the
 * user has no entry of gets one.
 */
class AutoExemptModulesJobTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// The same deletes as after each test, run first so rows from a failed earlier run do not
		// collide with the inserts.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('aemj-user', 'aemj')");
			// Status is stored as the CourseStatus code, so the row values follow whatever getCode
			// returns.
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id, status) VALUES ('aemj-1', 'aemj-user', 'aemj-m1', "
					+ CourseStatus.IN_PROCESS.getCode() + "), ('aemj-2', 'aemj-user', 'aemj-m2', " + CourseStatus.COMPLETED.getCode() + ")");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM transcripts WHERE user_id = 'aemj-user'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'aemj-user'");
		}
	}

	@Test
	void exemptsTheListedModulesNotCompletedYet() throws Exception {
		final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getInstanceName") ? "site-1" : null);
		// The entries are separated by both ", " and ","; the expected rows below need every entry
		// trimmed to match.
		final AutoExemptModulesJob job = new AutoExemptModulesJob(context, "aemj-m1, aemj-m2,aemj-m3", "prior learning", "aemj-user");
		// The id must begin with the instance name and a dash; the second argument puts the id
		// into the failure message.
		assertTrue(job.getTaskId().startsWith("site-1-"), job.getTaskId());

		job.execute(connection);

		final List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT course_id, status, comments FROM transcripts WHERE user_id = 'aemj-user' ORDER BY course_id")) {
			while (rs.next()) {
				// fromCode turns the stored code back into a name for comparison; a NULL comments
				// column comes back null and is concatenated as "null".
				rows.add(rs.getString(1) + " " + CourseStatus.fromCode(rs.getInt(2)) + " " + rs.getString(3));
			}
		}
		// aemj-m1 moves from IN_PROCESS to WAIVER_EXEMPT, aemj-m2 stays COMPLETED with no comment,
		// and aemj-m3 had no row and gains one.
		assertEquals(List.of("aemj-m1 WAIVER_EXEMPT prior learning", "aemj-m2 COMPLETED null", "aemj-m3 WAIVER_EXEMPT prior learning"), rows);
	}
}
