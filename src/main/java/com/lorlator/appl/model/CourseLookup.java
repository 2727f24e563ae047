package com.lorlator.appl.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A question as a report shows it (table questions): its text, its kind (question type) and its owner.
 */
public class CourseLookup {

	/** The text of the question; a question is written in one language, so every locale gets the same. */
	public static class Title {

		private final String text;

		public Title(String text) {
			this.text = text;
		}

		public String getText(Locale locale) {
			// The locale is not read, so a null locale is accepted.
			return text;
		}
	}

	/** The owner of the question, by user id. */
	public static class Owner {

		private final String id;

		public Owner(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private final Title title;

	private final int type;

	private final Owner owner;

	public CourseLookup(String text, int type, String ownerId) {
		// Wrapped even when the text is null, so getTitle never returns null, though getText may.
		this.title = new Title(text);
		this.type = type;
		// The same holds here: getOwner is never null, though getId may be.
		this.owner = new Owner(ownerId);
	}

	/** The question of that id, or null where there is none. */
	public static CourseLookup load(Connection connection, String questionId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT question_text, question_type, owner_id FROM questions WHERE question_id = ?")) {
			ps.setString(1, questionId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is used, and any further rows for the id are ignored; a NULL
				// question_type reads as 0 through getInt.
				return rs.next() ? new CourseLookup(rs.getString(1), rs.getInt(2), rs.getString(3)) : null;
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked, with the SQLException as cause.
			throw new IllegalStateException(e);
		}
	}

	public Title getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public Owner getOwner() {
		return owner;
	}
}
