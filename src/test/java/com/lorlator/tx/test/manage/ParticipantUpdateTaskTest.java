/*
 * Checks on a live database that the participant update of one exam writes a transcript row only
 * for participants with finished attempts on that exam. data() seeds four attempts across two
 * users and two exams, the task runs on the fixture connection, and the test reads back every
 * transcript row of both exams.
 */
package com.lorlator.tx.test.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The participant update of an exam: its transcript rows count each participant's attempts handed in;
 * attempts still open and other exams' attempts don't count.
 */
class ParticipantUpdateTaskTest {

	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			// put-u1 has two finished put-exam attempts, the later ending 2 January 10:30; put-u2
			// has an open put-exam attempt and a finished one on put-other, so only put-u1 should
			// get a row.
			statement.executeUpdate("INSERT INTO assessment_attempts (attempt_id, assessment_id, user_id, started, finished) VALUES"
					+ " ('put-1', 'put-exam', 'put-u1', '2026-01-01 10:00:00', '2026-01-01 10:30:00'),"
					+ " ('put-2', 'put-exam', 'put-u1', '2026-01-02 10:00:00', '2026-01-02 10:30:00'),"
					+ " ('put-3', 'put-exam', 'put-u2', '2026-01-03 10:00:00', NULL),"
					+ " ('put-4', 'put-other', 'put-u2', '2026-01-03 10:00:00', '2026-01-03 10:30:00')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM assessment_attempts WHERE attempt_id LIKE 'put-%'");
			// Transcripts of both exams are removed, so a row written for put-other would be
			// cleaned up as well.
			statement.executeUpdate("DELETE FROM assessment_transcripts WHERE assessment_id IN ('put-exam', 'put-other')");
		}
	}

	@Test
	void writesTheAttemptsHandedIn() throws Exception {
		// The task gets null as its third argument and must report true.
		assertTrue(new ParticipantUpdateTask(new ManageExamParticipants(), "put-exam", null).perform(connection));
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT user_id, attempts, last_finished FROM assessment_transcripts"
						+ " WHERE assessment_id IN ('put-exam', 'put-other') ORDER BY user_id")) {
			assertTrue(rs.next());
			assertEquals("put-u1", rs.getString(1));
			assertEquals(2, rs.getInt(2));
			assertEquals("2026-01-02 10:30:00.0", rs.getTimestamp(3).toString());
			// No second row: put-u2's only handed-in attempt belongs to another exam.
			assertFalse(rs.next());
		}
	}
}
