/*
 * Collects the recipients of a SessionNotificationTask for session 'sn-s1' under three AccessLevel
 * modes, using the same two module items each time. The seeded course 'sn-c1' has two users, and a
 * second course has one user who must never appear. Results are reduced to owner id, label and
 * note so the modes can be compared.
 */
package com.lorlator.core.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.core.data.Store;
import com.lorlator.core.data.UserEntry;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The new active session notification, as the preload queue restores it from its JSON data, finds
 * one notice of each type of an active change for each user of the session's course; sent per
 * module, one for each user; not sent, none.
 */
class SessionNotificationTaskTest {

	private Connection connection;

	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class },
			(cm, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(cm, method, args) : null);

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('sn-u1', 'sn1'), ('sn-u2', 'sn2')");
			statement.executeUpdate("INSERT INTO course_sessions (session_id, course_id) VALUES ('sn-s1', 'sn-c1')");
			// 'sn-other' belongs to 'sn-c2', not to the session's course, so its absence shows
			// that recipients come from the session's course only.
			statement.executeUpdate("INSERT INTO course_users (course_id, user_id) VALUES ('sn-c1', 'sn-u1'), ('sn-c1', 'sn-u2'),"
					+ " ('sn-c2', 'sn-other')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM course_users WHERE course_id LIKE 'sn-%'");
			statement.executeUpdate("DELETE FROM course_sessions WHERE session_id LIKE 'sn-%'");
			statement.executeUpdate("DELETE FROM users WHERE user_id LIKE 'sn-%'");
		}
	}

	/**
	 * Builds a fresh task for the given mode with the same items and returns what collectItems
	 * finds on the test connection.
	 */
	private List<UserEntry> recipients(AccessLevel mode) {
		List<NotificationItem> items = Arrays.asList(
				new NotificationItem("m1", true, EnrollmentStatus.ACTIVE, EnrollmentStatus.PENDING, null, Set.of("opened", "moved")),
				new NotificationItem("m2", false, EnrollmentStatus.ACTIVE, EnrollmentStatus.CLOSED, null, Set.of("closed")));
		SessionNotificationTask task = new SessionNotificationTask(context, "sn-task", "sn-requestor",
				NotificationFields.create("sn-s1", mode, items));
		return task.collectItems(connection, new Store(context, connection));
	}

	@Test
	void everyUserOfTheSessionsCourseGetsANoticeOfEachTypeOfAnActiveChange() {
		// m1's labels are 'opened' and 'moved'. Two users times two labels gives four notices, and
		// m2's 'closed' label contributes none.
		List<UserEntry> entries = recipients(AccessLevel.SEND_PER_SESSION);
		assertEquals(Set.of("sn-u1/opened/m1", "sn-u2/opened/m1", "sn-u1/moved/m1", "sn-u2/moved/m1"),
				entries.stream().map(e -> e.getOwner().getId() + "/" + e.getLabel() + "/" + e.getNote()).collect(Collectors.toSet()));
		// The size check catches duplicates that the set comparison above would merge.
		assertEquals(4, entries.size());
	}

	@Test
	void perModuleEachUserGetsOneNoticeAndNotSendGivesNone() {
		// This comparison uses a list, so the order sn-u1 before sn-u2 is checked too.
		assertEquals(Arrays.asList("sn-u1", "sn-u2"), recipients(AccessLevel.SEND_PER_MODULE).stream()
				.map(e -> e.getOwner().getId()).collect(Collectors.toList()));
		// NOT_SEND must yield an empty list; a null would fail here on isEmpty.
		assertTrue(recipients(AccessLevel.NOT_SEND).isEmpty());
	}
}
