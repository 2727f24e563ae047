/*
 * Checks against the configured database that loadSessions keeps a session's hidden flag. The test
 * inserts one course with one session marked hidden, then expects exactly that session back, still
 * hidden.
 */
package com.lorlator.appl.allocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sessions of a course as the enrollment pages offer them.
 */
class ConnectionProviderTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		// Each part of the connection can be overridden by a lorlator.db.* system property. The
		// defaults point at a local database.
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Removes rows left by an earlier run that failed, so the inserts below don't hit
		// duplicate ids.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO courses (course_id, code) VALUES ('cpt-c1', 'CPT1')");
			statement.executeUpdate("INSERT INTO course_sessions (session_id, course_id, code, hidden) VALUES ('cpt-s1', 'cpt-c1', 'CPT1-S1', 1)");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			// Sessions are deleted before the course they point to, the reverse of the insert
			// order.
			statement.executeUpdate("DELETE FROM course_sessions WHERE session_id = 'cpt-s1'");
			statement.executeUpdate("DELETE FROM courses WHERE course_id = 'cpt-c1'");
		}
	}

	@Test
	void hiddenSessionStaysHidden() {
		final List<ChargeRecord> sessions = new ConnectionProvider(connection).loadSessions("cpt-c1");
		assertEquals(1, sessions.size());
		assertTrue(sessions.get(0).isHidden());
	}
}
