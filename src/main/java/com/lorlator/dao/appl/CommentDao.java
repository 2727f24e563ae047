package com.lorlator.dao.appl;

import com.lorlator.appl.Comment;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.tx.comment.CommentCounts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reviews of courses (table peer_comment); deleted reviews are left out.
 */
public class CommentDao {

	private final Connection connection;
	/**
	 * Held only for getObjectPool; no query in this class uses it.
	 */
	private final PermittedObjectPool objectPool;

	public CommentDao(Connection connection, PermittedObjectPool objectPool) {
		this.connection = connection;
		this.objectPool = objectPool;
	}

	public PermittedObjectPool getObjectPool() {
		return objectPool;
	}

	/** The review with the given id; null if there is none or it was deleted. */
	public static Comment findById(Connection connection, int id) {
		// Static: it uses the connection it is given, not an instance's.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT " + Comment.COLUMNS_SQL + " FROM peer_comment WHERE comment_id = ? AND deleted_date IS NULL")) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? Comment.read(rs) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The reviews of the course, newest first. */
	public List<Comment> listComments(String courseId) {
		List<Comment> comments = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT " + Comment.COLUMNS_SQL + " FROM peer_comment WHERE course_id = ? AND deleted_date IS NULL ORDER BY comment_date DESC, comment_id DESC")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					comments.add(Comment.read(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return comments;
	}

	/** The number of reviews of the course and the sum of their ratings. */
	public CommentCounts getCommentCounts(String courseId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT COUNT(*), COALESCE(SUM(rating), 0) FROM peer_comment WHERE course_id = ? AND deleted_date IS NULL")) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return new CommentCounts(rs.getInt(1), rs.getInt(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The number of reviews of the course and the sum of their ratings, as a tally. */
	public com.lorlator.tx.comment.CommentTally getTally(String courseId) {
		// Runs the same query as getCommentCounts and only repackages its result.
		CommentCounts counts = getCommentCounts(courseId);
		return new com.lorlator.tx.comment.CommentTally(counts.count, counts.ratingTotal);
	}
}
