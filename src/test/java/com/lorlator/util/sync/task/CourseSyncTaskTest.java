/*
 * Checks against a live MariaDB database that running one course sync task twice leaves exactly
 * one enrollment row for its learner. The connection comes from system properties with local
 * defaults. The same delete runs before and after each test, so rows from an earlier or failed run
 * never count. The context manager is a proxy that runs default interface methods and answers null
 * to every other call.
 */
package com.lorlator.util.sync.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The course sync task, run on a connection: the learner is entered once in the course's
 * enrollment list, however often the task runs.
 */
class CourseSyncTaskTest {

	private Connection connection;

	/**
	 * Abstract methods of this proxy answer null, and default methods run their own body, so the
	 * task sees an otherwise empty context.
	 */
	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
					? InvocationHandler.invokeDefault(cm, method, args) : null);

	@BeforeEach
	void data() throws Exception {
		// The properties lorlator.db.url, lorlator.db.user and lorlator.db.password override the
		// local defaults, so the test can point at another database without code changes.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Calling the after-each delete here as well clears rows left by a run that stopped before
		// its own cleanup.
		cleanUp();
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM course_enrollments WHERE course_id = 'cst-course'");
		}
	}

	@Test
	void entersTheLearnerInTheCourseOnce() throws Exception {
		final CourseModule2 module = new CourseModule2(new User("cst-user"), new Course("cst-course"), null, null, null, null, null);
		final CourseSyncTask task = new CourseSyncTask(new TaskKey("course-sync", "cst-course"), context, null, 1, module, "sync");
		// The second run is the point of the test: a task that inserted on every run would leave
		// two rows, and the check for no second row would fail.
		task.execute(connection);
		task.execute(connection);

		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT user_id FROM course_enrollments WHERE course_id = 'cst-course'")) {
			// The first row must belong to the learner, and no second row may follow.
			rs.next();
			assertEquals("cst-user", rs.getString(1));
			assertEquals(false, rs.next());
		}
	}
}
