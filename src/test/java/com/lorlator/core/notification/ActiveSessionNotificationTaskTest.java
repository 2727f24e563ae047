/*
 * Builds an ActiveSessionNotificationTask from NotificationFields for session 'asn-s1', sent per
 * module, with two module items. It checks the notices that collect2 returns against the seeded
 * course users. Each notice is reduced to its owner id and its note, which is the module id here.
 */
package com.lorlator.core.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.data.AccessLevel;
import com.lorlator.core.data.Store;
import com.lorlator.core.notify.NotificationFields;
import com.lorlator.core.notify.NotificationItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The active session notification restored from its JSON data: sent per module, each user of the
 * session's course gets one notice, for the active changes only.
 */
class ActiveSessionNotificationTaskTest {

	private Connection connection;

	/**
	 * Default methods run their body; every other context method returns null.
	 */
	private final ContextManager context = (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
			new Class<?>[] { ContextManager.class },
			(cm, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(cm, method, args) : null);

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clearing first removes rows left by an interrupted earlier run, so the fixed ids can be
		// inserted again.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, login_name) VALUES ('asn-u1', 'asn1'), ('asn-u2', 'asn2')");
			statement.executeUpdate("INSERT INTO course_sessions (session_id, course_id) VALUES ('asn-s1', 'asn-c1')");
			// The users are inserted out of id order, while the expected list is in id order.
			statement.executeUpdate("INSERT INTO course_users (course_id, user_id) VALUES ('asn-c1', 'asn-u2'), ('asn-c1', 'asn-u1')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM course_users WHERE course_id LIKE 'asn-%'");
			statement.executeUpdate("DELETE FROM course_sessions WHERE session_id LIKE 'asn-%'");
			statement.executeUpdate("DELETE FROM users WHERE user_id LIKE 'asn-%'");
		}
	}

	@Test
	void perModuleEachUserOfTheCourseGetsOneNoticeOfTheActiveChanges() {
		// m1 carries true, ACTIVE after PENDING and two change labels; m2 carries false and
		// CLOSED. Only m1 appears in the expected notices.
		ActiveSessionNotificationTask task = new ActiveSessionNotificationTask(context, "asn-task", "asn-requestor",
				NotificationFields.create("asn-s1", AccessLevel.SEND_PER_MODULE, Arrays.asList(
						new NotificationItem("m1", true, EnrollmentStatus.ACTIVE, EnrollmentStatus.PENDING, null, Set.of("opened", "moved")),
						new NotificationItem("m2", false, EnrollmentStatus.ACTIVE, EnrollmentStatus.CLOSED, null, Set.of("closed")))));
		// Two users and one module in the result give two notices, one per user; m1's two labels
		// do not double them in this mode.
		assertEquals(Arrays.asList("asn-u1/m1", "asn-u2/m1"), task.collect2(connection, new Store(context, connection)).stream()
				.map(e -> e.getOwner().getId() + "/" + e.getNote()).collect(Collectors.toList()));
	}
}
