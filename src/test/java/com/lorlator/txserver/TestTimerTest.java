/*
 * Runs TestTimer through TransactionRun on the database, first for a user with no attempt rows and
 * then after inserting an open attempt. The user's attempt rows are deleted both before and after
 * each test, so a row left by an aborted run cannot change the first result.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.view.MessageView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The test timer as the dispatch runs it: a message where the user has no open attempt, else the
 * time left of the open attempt.
 */
class TestTimerTest {

	private Connection connection;

	@BeforeEach
	void connect() throws Exception {
		connection = TransactionRun.connect();
		cleanUp();
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM assessment_attempts WHERE user_id = 'testtimer-1'");
		}
	}

	@Test
	void theTimerShowsTheTimeLeftOfTheOpenAttempt() throws Exception {
		// No attempt row yet, so the view must be a MessageView.
		assertInstanceOf(MessageView.class, TransactionRun.run(connection, "testtimer-1", "TestTimer", Map.of(), null).getView());

		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO assessment_attempts "
				+ "(attempt_id, assessment_id, user_id, started, time_limit) VALUES ('testtimer-a', 'exam-1', 'testtimer-1', ?, 30)")) {
			// The attempt started 120000 ms, or two minutes, ago with a limit of 30, which leaves
			// 28:00. One more second gives 27:59, hence the 2[78] pattern.
			ps.setTimestamp(1, new Timestamp(System.currentTimeMillis() - 120000L));
			ps.executeUpdate();
		}
		final String page = TransactionRun.body(TransactionRun.run(connection, "testtimer-1", "TestTimer", Map.of(), null));
		// (?s) lets .* match across line breaks in the page; the page itself is the failure
		// message.
		assertTrue(page.matches("(?s).*<div id=\"timer\">2[78]:\\d\\d</div>.*"), page);
	}
}
