/*
 * Inserts an owner, a course, and a bundle record that links the course to content package
 * cit-pkg, then runs a ContentImportTask for item cit-item directly and through a TaskRunner on
 * the same connection. The context manager proxy answers getInstanceName with "cit-site". cleanUp
 * runs both before and after each test, so rows left by an aborted run are cleared first.
 */
package com.lorlator.util.sync.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The content import task, run on a connection: an item of the course's content package that is
 * not registered yet is imported, that is registered for the package under the site's scope.
 */
class ContentImportTaskTest {

	private Connection connection;

	/**
	 * Default methods run their own body, getInstanceName answers "cit-site", and every other call
	 * returns null.
	 */
	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class }, (cm, method, args) -> method.isDefault()
					? InvocationHandler.invokeDefault(cm, method, args) : method.getName().equals("getInstanceName") ? "cit-site" : null);

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('cit-owner', 'cit')");
			statement.executeUpdate("INSERT INTO courses (course_id, title) VALUES ('cit-course', 'Import')");
			// The bundle links cit-course to content id cit-pkg, which the imported row must
			// carry.
			statement.executeUpdate("INSERT INTO course_bundle_records (bundle_id, course_id, content_id) VALUES ('cit-bundle', 'cit-course', 'cit-pkg')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Deleted in this order: the imported item and the sync records first, then the
			// bundle, the course, and last the user.
			statement.executeUpdate("DELETE FROM transcript_items WHERE item_id = 'cit-item'");
			// Sync records are cleared by the scope "cit-site", the instance name the context
			// manager reports.
			statement.executeUpdate("DELETE FROM sync_task_records WHERE scope_id = 'cit-site'");
			statement.executeUpdate("DELETE FROM course_bundle_records WHERE bundle_id = 'cit-bundle'");
			statement.executeUpdate("DELETE FROM courses WHERE course_id = 'cit-course'");
			statement.executeUpdate("DELETE FROM users WHERE user_id = 'cit-owner'");
		}
	}

	@Test
	void importsAnItemNotRegisteredYet() throws Exception {
		new ContentImportTask(new TaskKey("content-import", "cit-course"), context, null, 1, new User("cit-owner"), "cit-item", "import")
				.execute(connection);

		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT course_id, user_id FROM transcript_items WHERE item_id = 'cit-item'")) {
			assertTrue(rs.next());
			// The course_id column must hold the package id and user_id the site's instance name.
			assertEquals("cit-pkg cit-site", rs.getString(1) + " " + rs.getString(2));
			// Exactly one row may exist for the item.
			assertEquals(false, rs.next());
		}
	}

	@Test
	void theRunnerRunsAPendingTask() throws Exception {
		// The task is passed to TaskRunner, whose perform takes the connection in place of
		// execute.
		new TaskRunner(new ContentImportTask(new TaskKey("content-import", "cit-course"), context, null, 1, new User("cit-owner"), "cit-item", "import"))
				.perform(connection);

		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM transcript_items WHERE item_id = 'cit-item'")) {
			rs.next();
			// The item must have exactly one row after the runner has run.
			assertEquals(1, rs.getInt(1));
		}
	}
}
