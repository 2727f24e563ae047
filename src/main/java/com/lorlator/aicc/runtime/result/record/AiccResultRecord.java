package com.lorlator.aicc.runtime.result.record;

import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContentContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The result a learner reached in one content item (AICC/SCORM lesson): its lesson status, score
 * and when it was recorded (table aicc_results).
 */
public class AiccResultRecord {

	private final String lessonStatus;
	private final String score;
	private final Timestamp timestamp;

	public AiccResultRecord(String lessonStatus, String score, Timestamp timestamp) {
		this.lessonStatus = lessonStatus;
		this.score = score;
		this.timestamp = timestamp;
	}

	public String getLessonStatus() {
		return lessonStatus;
	}

	public String getScore() {
		return score;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	/** Records the results (by item id) of the content's user in the course, signed by the signer. */
	public static void record(Connection connection, ContentContext context, String courseKey, Map<String, AiccResultRecord> results, SignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO aicc_results (course_key, item_id, user_id, lesson_status, score, recorded, signed_by) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			// One row per entry of the map, all in one batch and all for the same course and user.
			for (Map.Entry<String, AiccResultRecord> result : results.entrySet()) {
				ps.setString(1, courseKey);
				ps.setString(2, result.getKey());
				// The user is taken from the content context, so the context must carry one.
				ps.setString(3, context.getUser().getId());
				ps.setString(4, result.getValue().lessonStatus);
				ps.setString(5, result.getValue().score);
				// A null timestamp is written as SQL NULL.
				ps.setTimestamp(6, result.getValue().timestamp);
				// Without a signature the row has no signer.
				ps.setString(7, signature == null ? null : signature.getLastUpdatedByUid());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException("The results of " + courseKey + " can't be recorded: " + e.getMessage(), e);
		}
	}
}
