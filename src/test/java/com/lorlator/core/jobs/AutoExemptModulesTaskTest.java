/*
 * Seeds one user with a completed transcript for 'aemt-m1', runs AutoExemptModulesTask for the
 * modules 'aemt-m1,aemt-m2', then reads that user's transcripts back. The expected rows show that
 * the completed module keeps its status and no comment, while the module without a transcript
 * gains a row carrying the exempt status and the reason as its comment.
 */
package com.lorlator.core.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
 * The auto-exempt-modules task, run on a connection: the listed modules the user
 * has not completed are marked exempt with the reason.
 */
class AutoExemptModulesTaskTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clearing first removes rows left by an interrupted earlier run, so the fixed ids can be
		// inserted again.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('aemt-user', 'aemt')");
			// The status column holds the numeric code, so the insert writes getCode and the
			// read-back maps the number with fromCode.
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id, status) VALUES ('aemt-1', 'aemt-user', 'aemt-m1', "
					+ CourseStatus.COMPLETED.getCode() + ")");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM transcripts WHERE user_id = 'aemt-user'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'aemt-user'");
		}
	}

	@Test
	void exemptsTheListedModulesNotCompletedYet() throws Exception {
		// Only getInstanceName is answered, with 'site-1'. Every other non-default context method
		// returns null.
		final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
						? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getInstanceName") ? "site-1" : null);
		// The modules are passed as one comma-separated string; the final argument is the user
		// whose transcripts the test reads back.
		new AutoExemptModulesTask(context, "aemt-m1,aemt-m2", "prior learning", "aemt-user").execute(connection);

		final List<String> rows = new ArrayList<>();
		// Ordering by course_id makes the list comparison independent of the order the rows were
		// stored in.
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT course_id, status, comments FROM transcripts WHERE user_id = 'aemt-user' ORDER BY course_id")) {
			while (rs.next()) {
				rows.add(rs.getString(1) + " " + CourseStatus.fromCode(rs.getInt(2)) + " " + rs.getString(3));
			}
		}
		assertEquals(List.of("aemt-m1 COMPLETED null", "aemt-m2 WAIVER_EXEMPT prior learning"), rows);
	}
}
