package com.lorlator.appl.cohort;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The titles of the items of a cohort, looked up for the item's type.
 */
public final class ItemTitles {

	/**
	 * One shared instance with no state, so forType can hand it out for every type.
	 */
	private static final ItemTitles TITLES = new ItemTitles();

	private ItemTitles() {
	}

	/** The lookup for items of the type; the items of every type have their titles in the course table. */
	public static ItemTitles forType(int type) {
		return TITLES;
	}

	/** The title of the item of that key; the key itself when the item has no title. */
	public String getTitle(Connection connection, String key) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT title FROM courses WHERE course_id = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row and a null title both fall back to the key.
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : key;
			}
		} catch (SQLException e) {
			// SQL failures leave unchecked, with the SQLException as cause.
			throw new RuntimeException(e);
		}
	}

	/** The text cut to the length. */
	public static String truncate(String text, int length) {
		// Null stays null. truncate("abcdef", 3) gives "abc". A negative length throws once the
		// text is not empty.
		return text == null || text.length() <= length ? text : text.substring(0, length);
	}
}
