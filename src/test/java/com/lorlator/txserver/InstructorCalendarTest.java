/*
 * Opens a connection before each test and clears the calendar entries of instructor calendar-1
 * both before and after it. The editor and calendar transactions run through the TransactionRun
 * helper as that instructor, and their bodies are returned. An entry that ends before it starts
 * must raise CalendarValidationException. A valid entry must show up in the editor's answer and in
 * the calendar, its times written as in "2026-05-04 09:00:00.0".
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.calendar.CalendarValidationException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An instructor's calendar as the transaction dispatch runs it: the editor stores the entry the
 * instructor posts (and refuses one that ends before it starts), the calendar lists it.
 */
class InstructorCalendarTest {

	/**
	 * Opened in connect and closed in close; it is shared by every run of one test.
	 */
	private Connection connection;

	@BeforeEach
	void connect() throws Exception {
		connection = TransactionRun.connect();
		// Cleaning up first means entries left over from an earlier run can't show up in this
		// test's calendar.
		cleanUp();
	}

	@AfterEach
	void close() throws Exception {
		// Under JDBC, turning auto-commit on commits any open transaction, so the work of the runs
		// is ended before the cleanup delete.
		connection.setAutoCommit(true);
		cleanUp();
		connection.close();
	}

	private void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM instructor_calendar_entries WHERE instructor_id = 'calendar-1'");
		}
	}

	private String run(final String txCode, final Map<String, Object> parameters) throws Exception {
		return TransactionRun.body(TransactionRun.run(connection, "calendar-1", txCode, parameters, null));
	}

	@Test
	void theEditorStoresTheEntryAndTheCalendarListsIt() throws Exception {
		// The end, 09:00, comes before the start, 10:00, on the same day, so the editor must
		// refuse the entry.
		assertThrows(CalendarValidationException.class, () -> run("InstructorCalendarEditor",
				Map.of("title", "Brakes", "start", "2026-05-04 10:00", "end", "2026-05-04 09:00")));
		assertTrue(run("InstructorCalendarEditor", Map.of("title", "Brakes", "start", "2026-05-04 09:00", "end", "2026-05-04 12:00"))
				.contains("<td>Brakes</td><td>2026-05-04 09:00:00.0</td><td>2026-05-04 12:00:00.0</td>"));
		// The calendar is read after the editor's run on the same connection, so it must list the
		// entry that run stored.
		final String calendar = run("InstructorCalendar", Map.of());
		assertTrue(calendar.contains("<tr><td>Brakes</td><td>2026-05-04 09:00:00.0</td>"), calendar);
	}
}
