package com.lorlator.appl.language;

import java.util.List;
import java.util.ArrayList;
import com.lorlator.dao.content.TestContent;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContentContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the language bundles of tests: the title each test has in each of its languages, kept in
 * the test_language table.
 */
public class ExportBundle {

	private final Connection connection;
	private final ContentContext contentContext;
	private final PermittedObjectPool objectPool;

	public ExportBundle(final Connection connection, final ContentContext contentContext, final PermittedObjectPool objectPool) {
		this.connection = connection;
		this.contentContext = contentContext;
		this.objectPool = objectPool;
	}

	/**
	 * The titles of the given tests by test id and language; a test without bundles has no row.
	 */
	public Table<String, SystemLanguage, String> load(final Iterable<String> testIds) {
		// One title per test and language; a second row for the same pair replaces the first.
		final Table<String, SystemLanguage, String> titles = HashBasedTable.create();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT language_id, title FROM test_language WHERE test_id = ?")) {
			// One statement is reused for every test, with its parameter set again before each
			// run. A repeated test id puts the same titles again and changes nothing.
			for (final String testId : testIds) {
				ps.setString(1, testId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Languages compare by id, so "en" and "en-US" are separate columns.
						titles.put(testId, new SystemLanguage(rs.getString(1)), rs.getString(2));
					}
				}
			}
		} catch (final SQLException e) {
			// A failure ends the whole load, and the titles read so far are dropped.
			throw new IllegalStateException("Cannot read the language bundles of tests", e);
		}
		return titles;
	}

	/**
	 * The language bundles of a test, one a language it has a title in, keyed by the language id.
	 */
	public List<TestContent> loadItems(final String testId) {
		final List<TestContent> items = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT language_id, title FROM test_language WHERE test_id = ? ORDER BY language_id")) {
			ps.setString(1, testId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					final TestContent item = new TestContent(testId, rs.getString(1), rs.getString(1), false, null);
					item.setTitle(rs.getString(2));
					items.add(item);
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("Cannot read the language bundles of a test", e);
		}
		return items;
	}
}
