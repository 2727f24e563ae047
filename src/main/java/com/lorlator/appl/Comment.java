package com.lorlator.appl;

import com.lorlator.appl.user.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A review a learner left on a course: the rating and text, and how many readers voted on it and
 * found it useful. A deleted review stays in the table, marked with who deleted it and when.
 */
public class Comment {

	/**
	 * read() takes columns by these names, so a query it reads must select all of them.
	 */
	public static final String COLUMNS_SQL = "comment_id, course_id, user_id, comment_text, rating, comment_date, useful_count, vote_count";

	private int id;
	private String courseId;
	private String userId;
	private String text;
	private int rating;
	private Timestamp date;
	private int usefulCount;
	private int voteCount;

	/** The review in the current row of a query of {@link #COLUMNS_SQL}. */
	public static Comment read(ResultSet rs) throws SQLException {
		// getInt reads a NULL rating or count as 0.
		Comment comment = new Comment();
		comment.id = rs.getInt("comment_id");
		comment.courseId = rs.getString("course_id");
		comment.userId = rs.getString("user_id");
		comment.text = rs.getString("comment_text");
		comment.rating = rs.getInt("rating");
		comment.date = rs.getTimestamp("comment_date");
		comment.usefulCount = rs.getInt("useful_count");
		comment.voteCount = rs.getInt("vote_count");
		return comment;
	}

	public int getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	/** The learner who wrote the review. */
	public String getUserId() {
		return userId;
	}

	public String getText() {
		return text;
	}

	public int getRating() {
		return rating;
	}

	public Timestamp getDate() {
		return date;
	}

	public int getUsefulCount() {
		return usefulCount;
	}

	/**
	 * The setters change only this object until update() stores the counts.
	 */
	public void setUsefulCount(int usefulCount) {
		this.usefulCount = usefulCount;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	/** Stores the vote counts of the review. */
	public void update(Connection connection) {
		// Only the two counts are written. An id with no row updates nothing and does not fail.
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE peer_comment SET useful_count = ?, vote_count = ? WHERE comment_id = ?")) {
			ps.setInt(1, usefulCount);
			ps.setInt(2, voteCount);
			ps.setInt(3, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Marks the review deleted by the given user, now. */
	public void delete(Connection connection, User user) {
		// The row is kept, not removed. The user must not be null, and the time is this JVM's
		// clock at the call.
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE peer_comment SET deleted_by = ?, deleted_date = ? WHERE comment_id = ?")) {
			ps.setString(1, user.getId());
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setInt(3, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
