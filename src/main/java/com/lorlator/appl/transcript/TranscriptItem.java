/*
 * Carries a transcript entry's id with its course title and, when built by the full constructor,
 * the course id, status code, dates, score and completion status. load finds the title by joining
 * transcripts to courses on course_id. The short constructor, which load uses, leaves every extra
 * field null.
 */
package com.lorlator.appl.transcript;

import com.lorlator.exception.ApiException2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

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

	/**
	 * Because of the inner JOIN, an entry whose course_id matches no course row fails just like a
	 * missing entry, with ApiException2 carrying the id; SQL errors are wrapped in a
	 * RuntimeException instead.
	 */
	public static TranscriptItem load(Connection connection, String id) throws ApiException2 {
		try (PreparedStatement ps = connection.prepareStatement("SELECT c.title FROM transcripts t"
				+ " JOIN courses c ON c.course_id = t.course_id WHERE t.transcript_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					throw new ApiException2(id);
				}
				// Only the first row is read, and the title is null where the course row stores
				// none.
				return new TranscriptItem(id, rs.getString(1));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * These fields are not final and are set only by the full constructor, so the getters return
	 * null for items made by load or the two-argument constructor.
	 */
	private String courseId;
	private Integer status;
	private Timestamp startDate;
	private Timestamp endDate;
	private Float score;
	private String completionStatus;
	private Timestamp expiryDate;
	private Timestamp completionDate;

	/** A user's transcript entry of a course with its status code, dates, score and completion status. */
	public TranscriptItem(String id, String name, String courseId, Integer status, Timestamp startDate,
			Timestamp endDate, Float score, String completionStatus, Timestamp expiryDate,
			Timestamp completionDate) {
		// The chained call has to come first, as Java requires, and it sets the final id and name
		// before the extra fields are filled in.
		this(id, name);
		this.courseId = courseId;
		this.status = status;
		this.startDate = startDate;
		this.endDate = endDate;
		this.score = score;
		this.completionStatus = completionStatus;
		this.expiryDate = expiryDate;
		this.completionDate = completionDate;
	}

	public String getCourseId() {
		return courseId;
	}

	public Integer getStatus() {
		return status;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public Float getScore() {
		return score;
	}

	public String getCompletionStatus() {
		return completionStatus;
	}

	public Timestamp getExpiryDate() {
		return expiryDate;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}
}
