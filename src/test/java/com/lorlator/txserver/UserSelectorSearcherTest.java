/*
 * Inserts three users with autocommit off and runs UserSelectorSearcher as "admin" with action
 * SEARCH and term "Qu". It captures the bytes written to the response's output stream, compares
 * them as UTF-8 JSON, and rolls the inserts back at the end.
 */
package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

/**
 * The user selector's search as the transaction dispatch runs it: open accounts whose names start
 * with the typed text, sorted by last name, a closed one left out.
 */
class UserSelectorSearcherTest {

	@Test
	void findsOpenUsersByTheStartOfTheirNames() throws Exception {
		try (Connection connection = TransactionRun.connect()) {
			// With autocommit off, the rollback at the end removes the inserted users again.
			connection.setAutoCommit(false);
			try (Statement statement = connection.createStatement()) {
				// Quirin matches by first name and Quxley by last name; Quxo has closed set to 1
				// and must be left out. Sorting by last name puts Quxley before Xylander.
				statement.executeUpdate("INSERT INTO users (user_id, login_name, first_name, last_name, closed) VALUES"
						+ " ('ussTest1', 'qx1', 'Quirin', 'Xylander', 0), ('ussTest2', 'qx2', 'Anna', 'Quxley', 0), ('ussTest3', 'qx3', 'Quxo', 'Gone', 1)");
			}
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final ServletOutputStream out = new ServletOutputStream() {
				// Every byte the transaction writes is kept in body.
				public void write(int b) {
					body.write(b);
				}

				public boolean isReady() {
					return true;
				}

				public void setWriteListener(WriteListener listener) {
				}
			};
			// Only getOutputStream is answered; every other response call returns null.
			final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { HttpServletResponse.class }, (p, called, args) -> called.getName().equals("getOutputStream") ? out : null);
			TransactionRun.run(connection, "admin", "UserSelectorSearcher", Map.of("action", "SEARCH", "term", "Qu"), response);
			assertEquals("[{\"id\":\"ussTest2\",\"login\":\"qx2\",\"name\":\"Anna Quxley\"},{\"id\":\"ussTest1\",\"login\":\"qx1\",\"name\":\"Quirin Xylander\"}]",
					body.toString(StandardCharsets.UTF_8));
			connection.rollback();
		}
	}
}
