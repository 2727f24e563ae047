/*
 * Writes two courses and two transcripts for h2f-user, one completed and one in progress, then
 * checks what TrainingHistoryFetcher builds from them. The history is marshalled with JAXB so the
 * test can look at the XML text, and computeCounts is checked on the same rows.
 */
package com.lorlator.external.training;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.netdimensions._2004._11.traininghistory.TrainingHistory;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.TimeZone;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A user's training history in the November 2004 document, read from the transcripts: only the
 * completed records are reported, with their course and status; the counts give the enrolled and
 * completed records.
 */
class TrainingHistoryFetcherTest {

	/**
	 * Opened in data; cleanUp uses it both before the inserts and after each test.
	 */
	private Connection connection;

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clears rows left by an aborted earlier run before inserting.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO courses (course_id, code, title) VALUES ('h2f-c1', 'H2F-1', 'Fire safety'), "
					+ "('h2f-c2', 'H2F-2', 'First aid')");
			// status codes: 2 completed, 1 in progress
			statement.executeUpdate("INSERT INTO transcripts (transcript_id, user_id, course_id, status, start_date, end_date) VALUES "
					+ "('h2f-t1', 'h2f-user', 'h2f-c1', 2, '2026-01-05 09:00:00', '2026-01-06 17:00:00'), "
					+ "('h2f-t2', 'h2f-user', 'h2f-c2', 1, '2026-02-01 09:00:00', NULL)");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM transcripts WHERE transcript_id LIKE 'h2f-%'");
			statement.executeUpdate("DELETE FROM courses WHERE course_id LIKE 'h2f-%'");
		}
	}

	@Test
	void reportsTheCompletedRecordsAndCounts() throws Exception {
		// The calendar factory gives UTC calendars.
		final TrainingHistoryFetcher fetcher = new TrainingHistoryFetcher("h2f-user",
				() -> Calendar.getInstance(TimeZone.getTimeZone("UTC")), false);

		final TrainingHistory history = fetcher.fetchHistory(connection);

		// Only the completed transcript becomes a training record.
		assertEquals(1, history.getTrainingRecord().size());
		final StringWriter xml = new StringWriter();
		// A fresh JAXB context and marshaller turn the history into text for the contains checks.
		JAXBContext.newInstance(TrainingHistory.class).createMarshaller().marshal(history, xml);
		assertTrue(xml.toString().contains("<title>Fire safety</title>"), xml.toString());
		assertTrue(xml.toString().contains("<overallStatus>COMPLETED</overallStatus>"), xml.toString());
		// The stored start time comes out as 09:00 with the UTC calendar, unshifted.
		assertTrue(xml.toString().contains("2026-01-05T09:00:00"), xml.toString());
		// The in-progress course's title appears nowhere in the document.
		assertFalse(xml.toString().contains("First aid"), xml.toString());

		// With one completed and one in-progress record, both counts come to 1.
		final TrainingCounts counts = fetcher.computeCounts(connection, null, null, null);
		assertEquals(1, counts.firstCount);
		assertEquals(1, counts.secondCount);
	}
}
