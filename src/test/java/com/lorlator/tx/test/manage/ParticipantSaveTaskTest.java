/*
 * Checks on a live database that saving the same open attempt twice hands it in only once. data()
 * seeds the open attempt pst-1, each save runs on the fixture connection with a proxy DataAccess
 * that records calls, and the test then reads the finish time and the recorded calls.
 */
package com.lorlator.tx.test.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.lorlator.persistence.DataAccess;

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
 * Saving a participant's attempt hands it in once: the first save sets its finish time and logs the
 * change, a second save leaves it as it is.
 */
class ParticipantSaveTaskTest {

	private Connection connection;
	private final List<String> logged = new ArrayList<>();
	/**
	 * Records each call as name:second argument:third argument and returns null, so the test can
	 * count the changes logged.
	 */
	private final DataAccess log = (DataAccess) Proxy.newProxyInstance(DataAccess.class.getClassLoader(),
			new Class<?>[] { DataAccess.class }, (proxy, method, args) -> {
				logged.add(method.getName() + ":" + args[1] + ":" + args[2]);
				return null;
			});

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clears leftovers of a failed run before seeding pst-1 with a start time and no finish.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO assessment_attempts (attempt_id, assessment_id, user_id, started)"
					+ " VALUES ('pst-1', 'pst-exam', 'pst-u1', '2026-01-01 10:00:00')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM assessment_attempts WHERE attempt_id LIKE 'pst-%'");
		}
	}

	@Test
	void handsTheAttemptInOnce() throws Exception {
		new ParticipantSaveTask(new ManageExamParticipants(), "pst-1", log).perform(connection);
		// The second save on the same attempt must neither log nor change it.
		new ParticipantSaveTask(new ManageExamParticipants(), "pst-1", log).perform(connection);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT finished FROM assessment_attempts WHERE attempt_id = 'pst-1'")) {
			rs.next();
			assertNotNull(rs.getTimestamp(1));
		}
		// Exactly one entry shows that the second save logged nothing.
		assertEquals(List.of("update:TRANSCRIPT:pst-1"), logged);
	}
}
