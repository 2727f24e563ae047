package com.lorlator.appl.transcript;

import com.lorlator.exception.ApiException2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A transcript entry by its id, with the name of its course.
 */
public class TranscriptItem {

	public final String id;
	public final String name;

	public TranscriptItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static TranscriptItem load(Connection connection, String id) throws ApiException2 {
		try (PreparedStatement ps = connection.prepareStatement("SELECT c.title FROM transcripts t"
				+ " JOIN courses c ON c.course_id = t.course_id WHERE t.transcript_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new ApiException2(id);
				}
				return new TranscriptItem(id, rs.getString(1));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
