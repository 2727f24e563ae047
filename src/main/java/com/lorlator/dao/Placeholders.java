package com.lorlator.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Builds the "?" placeholders of SQL lists and binds the values that go in them.
 */
public final class Placeholders {

	private Placeholders() {
	}

	/**
	 * The text repeated count times, separated by commas.
	 */
	public static String repeat(String text, int count) {
		StringBuilder sb = new StringBuilder();
		// Text "?" with count 3 gives "?,?,?"; a count of 0 or less gives an empty string.
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * The prefix followed by count placeholders separated by commas.
	 */
	public static String build(String prefix, int count) {
		// Nothing separates the prefix from the placeholders, so the prefix must end in its own
		// blank or bracket.
		return prefix + repeat("?", count);
	}

	/**
	 * "column IN (?,?,...)" for count values. With no values the list holds NULL, which
	 * matches no row.
	 */
	public static String inClause(String column, int count) {
		return column + " IN (" + (count > 0 ? repeat("?", count) : "NULL") + ")";
	}

	public static String inClause(String column, Collection<?> values) {
		// A null collection counts as no values and gives the NULL list.
		return inClause(column, values == null ? 0 : values.size());
	}

	public static String inList(String column, int count) {
		return inClause(column, count);
	}

	/**
	 * The column's IN list for count values.
	 */
	public static String expand(String column, int count) {
		return inClause(column, count);
	}

	/**
	 * Binds the values in order from index, as strings.
	 *
	 * @return the index after the last value bound
	 */
	public static int bindValues(int index, PreparedStatement ps, Collection<String> values) throws SQLException {
		return bindValuesWithOption(index, ps, values, false);
	}

	/**
	 * Binds the values in order from index, as strings; trimmed where trim is set.
	 *
	 * @return the index after the last value bound
	 */
	public static int bindValuesWithOption(int index, PreparedStatement ps, Collection<String> values, boolean trim)
			throws SQLException {
		// JDBC indexes start at 1. Index 1 with three values binds 1 to 3 and returns 4, the next
		// free index.
		int i = index;
		for (String value : values) {
			// Null values are bound as null and are never trimmed.
			ps.setString(i++, trim && value != null ? value.trim() : value);
		}
		return i;
	}

	/** The given parts separated by commas. */
	public static String join(String[] parts) {
		// The separator is a comma and a blank, unlike repeat's bare comma.
		return String.join(", ", parts);
	}
}
