package com.lorlator.tx.question;

import com.lorlator.appl.advert.Media;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The media of questions (table question_media): the file each question of a type shows.
 */
public final class SetMedia {

	private SetMedia() {
	}

	/** Stores the media of the question of the given type, as set by the given user. */
	public static void save(String questionId, int questionType, Media media, Connection connection, String userId) {
		// REPLACE INTO first deletes any row that shares a unique key with the new one, then
		// inserts it, so saving again replaces the row instead of adding another.
		try (PreparedStatement ps = connection.prepareStatement("REPLACE INTO question_media (question_id, question_type, file_name,"
				+ " content_type, updated_by) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, questionId);
			ps.setInt(2, questionType);
			ps.setString(3, media.getFileName());
			ps.setString(4, media.getContentType());
			ps.setString(5, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
