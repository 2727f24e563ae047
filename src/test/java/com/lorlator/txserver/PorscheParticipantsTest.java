/*
 * Runs the transactions for listing, removing and printing participants and for reviewing
 * enrollment requests through TransactionRun against the real database, as the user
 * "zptp-manager". Before each test, two users and their participant rows are inserted with ids
 * prefixed "zptp-". Afterwards every row with that prefix is deleted from the three tables, users
 * last.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The manager's transactions on the certification program's participants and on enrollment
 * requests, as the transaction dispatch runs them.
 */
class PorscheParticipantsTest {

	private Connection connection;

	@BeforeEach
	void participants() throws Exception {
		connection = TransactionRun.connect();
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO users (user_id, first_name, last_name) VALUES ('zptp-1', 'Ada', 'Zeller'), ('zptp-2', 'Bob', 'Adler')");
			statement.executeUpdate("INSERT INTO zpt_participants (user_id) VALUES ('zptp-1'), ('zptp-2')");
		}
	}

	/**
	 * setAutoCommit(true) commits any open transaction first, so the transaction's own changes are
	 * committed before the cleanup deletes them.
	 */
	@AfterEach
	void close() throws Exception {
		connection.setAutoCommit(true);
		cleanUp();
		connection.close();
	}

	/**
	 * The LIKE prefix limits the deletes to these tests' rows. The same cleanup runs before setup,
	 * so rows left by an interrupted run can't collide with the inserts.
	 */
	private void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM zpt_participants WHERE user_id LIKE 'zptp-%'");
			statement.executeUpdate("DELETE FROM enrollment_requests WHERE user_id LIKE 'zptp-%'");
			statement.executeUpdate("DELETE FROM users WHERE user_id LIKE 'zptp-%'");
		}
	}

	private String page(final String txCode, final Map<String, Object> parameters) throws Exception {
		return TransactionRun.body(TransactionRun.run(connection, "zptp-manager", txCode, parameters, null));
	}

	@Test
	void listsTheParticipantsByNameAndRemovesTheCheckedOnes() throws Exception {
		final String list = page("PorscheZPTListParticipants", Map.of());
		// Bob Adler before Ada Zeller means the list is ordered by last name; the check that his
		// index is above 0 also fails when his name is missing, where indexOf gives -1.
		assertTrue(list.indexOf("Bob Adler</td>") < list.indexOf("Ada Zeller</td>") && list.indexOf("Bob Adler</td>") > 0, list);
		// userId is a String array, as checked boxes arrive; the page answered afterwards lists
		// the participants that remain.
		final String left = page("PorscheZPTRemoveParticipants", Map.of("userId", new String[] { "zptp-2" }));
		assertTrue(left.contains("value=\"zptp-1\">Ada Zeller</td>"), left);
		assertFalse(left.contains("Bob Adler"), left);
	}

	@Test
	void printsTheParticipantsAsPdf() throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		// Only getOutputStream is answered; every other response method answers null.
		final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, called, args) -> called.getName().equals("getOutputStream") ? out : null);
		TransactionRun.run(connection, "zptp-manager", "BulkPrintParticipants", Map.of(), response);
		// ISO-8859-1 maps each byte to one char, so the binary PDF decodes without loss and must
		// start with its "%PDF-" header.
		assertTrue(body.toString(StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
	}

	@Test
	void storesTheReviewersDecisionAndShowsTheRequestsStillWaiting() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO enrollment_requests (user_id, course_id) VALUES ('zptp-1', 'c-1'), ('zptp-2', 'c-1')");
		}
		// The lower generated id belongs to the first inserted row, Ada's request, which the
		// approval must drop from the waiting list.
		int first;
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT MIN(request_id) FROM enrollment_requests WHERE user_id LIKE 'zptp-%'")) {
			rs.next();
			first = rs.getInt(1);
		}
		final String waiting = page("ReviewEnrollment", Map.of("requestId", String.valueOf(first), "decision", "APPROVED"));
		assertFalse(waiting.contains("Ada Zeller"), waiting);
		assertTrue(waiting.contains("<td>Bob Adler</td>"), waiting);
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT status, reviewer_id FROM enrollment_requests WHERE request_id = " + first)) {
			rs.next();
			// The reviewer stored is the user who ran the transaction.
			assertEquals("APPROVED zptp-manager", rs.getString(1) + " " + rs.getString(2));
		}
	}
}
