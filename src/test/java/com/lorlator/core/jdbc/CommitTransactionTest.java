/*
 * Runs CommitTransaction against seeded name record rows twice: once with a context that reports
 * the application stopped, then once with one that reports it started. After each run the test
 * checks which entries remain, and finally loads the records through NameRecordTask to read the
 * surviving entry. Contexts are dynamic proxies of ContextManager. Every seeded code carries the
 * 'ct-' prefix, so set-up and clean-up touch only these rows.
 */
package com.lorlator.core.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.core.ContextManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The name record update run in its own transaction: the entries of records that are gone are
 * removed and committed while the application runs; nothing is done while it is stopped.
 */
class CommitTransactionTest {

	private Connection connection;

	/**
	 * Default interface methods run their own body. Of the rest, isStarted answers the given flag
	 * and other boolean methods answer false, since a null there would fail to unbox; everything
	 * else returns null.
	 */
	private static ContextManager context(final boolean started) {
		return (ContextManager) Proxy.newProxyInstance(ContextManager.class.getClassLoader(),
				new Class<?>[] { ContextManager.class }, (cm, method, args) -> {
					if (method.isDefault()) {
						return InvocationHandler.invokeDefault(cm, method, args);
					}
					return method.getName().equals("isStarted") ? started : method.getReturnType() == boolean.class ? false : null;
				});
	}

	@BeforeEach
	void data() throws Exception {
		connection = DriverManager.getConnection(System.getProperty("lorlator.db.url",
				"jdbc:mariadb://localhost:3306/lorlator?sslMode=disable"), System.getProperty("lorlator.db.user", "lorlator"),
				System.getProperty("lorlator.db.password", ""));
		// Clearing first removes 'ct-' rows that an interrupted earlier run may have left, so the
		// inserts below do not collide with them.
		cleanUp();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("INSERT INTO name_records (code, name) VALUES ('ct-a', 'Record A')");
			// 'ct-gone' gets an entry but no name_records row, which makes it the orphan whose
			// entry the transaction should delete.
			statement.executeUpdate("INSERT INTO name_record_entries (record_code, entry_key, entry_value) VALUES"
					+ " ('ct-a', 'k', 'v'), ('ct-gone', 'k', 'v')");
		}
	}

	@AfterEach
	void cleanUp() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("DELETE FROM name_record_entries WHERE record_code LIKE 'ct-%'");
			statement.executeUpdate("DELETE FROM name_records WHERE code LIKE 'ct-%'");
		}
	}

	private String entries() throws Exception {
		final StringBuilder codes = new StringBuilder();
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT record_code FROM name_record_entries WHERE record_code LIKE 'ct-%' ORDER BY record_code")) {
			while (rs.next())
				codes.append(rs.getString(1)).append(' ');
		}
		return codes.toString().trim();
	}

	@Test
	void removesTheEntriesOfRecordsThatAreGone() throws Exception {
		// A stopped context leaves the table untouched, so both codes are still listed in code
		// order.
		new CommitTransaction().execute(connection, context(false));
		assertEquals("ct-a ct-gone", entries());

		// Once the context reports started, the orphan's entry is deleted and 'ct-a' keeps its
		// own.
		new CommitTransaction().execute(connection, context(true));
		assertEquals("ct-a", entries());
		// The connection must be back in auto-commit mode after the run, so later statements on it
		// are not held in an open transaction.
		assertTrue(connection.getAutoCommit());

		final NameRecordTask task = new NameRecordTask();
		task.execute(connection, context(true));
		// The surviving entry is read back through entryMaps, keyed first by record code and then
		// by entry key.
		assertEquals("v", task.entryMaps.get("ct-a").entries.get("k"));
	}
}
