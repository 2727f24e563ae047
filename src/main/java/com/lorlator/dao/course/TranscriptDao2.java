package com.lorlator.dao.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.aicc.runtime.data.item.AiccItemUpdater;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.audit.AuditLogger;
import com.lorlator.core.AssignmentService;
import com.lorlator.core.ContextManager;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Writes transcript entries.
 */
public class TranscriptDao2 {

	private final Connection connection;
	private final AssignmentService assignments;

	public TranscriptDao2(Connection connection, AssignmentService assignments) {
		this.connection = connection;
		this.assignments = assignments;
	}

	/**
	 * Gives the user an entry of the given status for the session of the course, where the user has
	 * none for the course yet; the id of the new entry, null where there was one.
	 */
	public String createAdministrativeEntry(String userId, String courseId, String sessionId, Module kind, int status) {
		try {
			// Any entry of the user for the course counts, whatever its session, so a user gets at
			// most one entry this way.
			try (PreparedStatement find = connection.prepareStatement("SELECT 1 FROM transcripts WHERE user_id = ? AND course_id = ?")) {
				find.setString(1, userId);
				find.setString(2, courseId);
				try (ResultSet rows = find.executeQuery()) {
					// Nothing is written when an entry exists.
					if (rows.next()) {
						return null;
					}
				}
			}
			// The id is generated here, so the caller gets it without reading it back.
			String transcriptId = UUID.randomUUID().toString();
			try (PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO transcripts (transcript_id, organization_id, user_id, course_id, session_id, status) VALUES (?, ?, ?, ?, ?, ?)")) {
				insert.setString(1, transcriptId);
				// The entry is filed under the site of the assignment service given to the
				// constructor.
				insert.setString(2, assignments.getSiteId());
				insert.setString(3, userId);
				insert.setString(4, courseId);
				insert.setString(5, sessionId);
				insert.setInt(6, status);
				insert.executeUpdate();
			}
			return transcriptId;
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entry of " + userId + " can't be written: " + e.getMessage(), e);
		}
	}

	/**
	 * The transcript entries of the courses; of the given users only, where users are given.
	 */
	public java.util.List<com.lorlator.appl.course.AssignedCourseBean> findByCourses(java.util.Collection<String> courseIds, java.util.Collection<String> userIds) {
		java.util.List<com.lorlator.appl.course.AssignedCourseBean> found = new java.util.ArrayList<>();
		// No courses means no query: an empty IN list is not valid SQL.
		if (courseIds.isEmpty()) {
			return found;
		}
		// One placeholder per id: 3 courses and 2 users give "course_id IN (?, ?, ?) AND user_id
		// IN (?, ?)".
		String sql = "SELECT user_id, course_id FROM transcripts WHERE course_id IN (" + String.join(", ", java.util.Collections.nCopies(courseIds.size(), "?")) + ")"
				+ (userIds.isEmpty() ? "" : " AND user_id IN (" + String.join(", ", java.util.Collections.nCopies(userIds.size(), "?")) + ")");
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (String courseId : courseIds) {
				statement.setString(index++, courseId);
			}
			// Users are bound after courses, in the order their placeholders appear in the SQL.
			for (String userId : userIds) {
				statement.setString(index++, userId);
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					found.add(new com.lorlator.appl.course.AssignedCourseBean(rows.getString(1), rows.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entries of " + courseIds + " can't be read: " + e.getMessage(), e);
		}
		return found;
	}
	/**
	 * Takes the assignment service from the given context.
	 */
	public TranscriptDao2(Connection connection, ContextManager context) {
		this(connection, context.getAssignmentService());
	}

	/** Moves the entry to the given version of its course, signed by the signer of the change. */
	public void updateStatus(String transcriptId, int revisionId, SignatureContext signature) {
		// Without a signature, last_updated_by is written as null.
		update("UPDATE transcripts SET revision_id = ?, last_updated_by = ? WHERE transcript_id = ?",
				Integer.valueOf(revisionId), signature == null ? null : signature.getLastUpdatedByUid(), transcriptId);
	}

	/** Deletes the user's entry, recording that in the audit log of the logger's user. */
	public void removeEntry(AuditLogger logger, String userId, String transcriptId, SignatureContext signature) {
		// Both ids must match, so an entry of another user is not deleted.
		update("DELETE FROM transcripts WHERE user_id = ? AND transcript_id = ?", userId, transcriptId);
		// The audit entry is written whenever logging is enabled, even when no row was deleted; it
		// goes through the same connection.
		if (logger != null && logger.getLog().isEnabled()) {
			logger.getLog().log(connection, logger.getUserId(), LogCategory.TRANSCRIPT, Operation.DELETE, transcriptId, userId, TranscriptDao2.class.getSimpleName());
		}
	}

	/**
	 * Starts the entry again after its course was reset: back to not started, its result cleared
	 * where the reset level asks for more than the status (level 0).
	 */
	public void resetEntry(String transcriptId, int resetLevel, String resetMode, String resetScope) {
		// Level 0 resets only the status; any higher level also clears score, grade and end date.
		update(resetLevel > 0 ? "UPDATE transcripts SET status = ?, score = NULL, grade = NULL, end_date = NULL WHERE transcript_id = ?"
				: "UPDATE transcripts SET status = ? WHERE transcript_id = ?",
				Integer.valueOf(com.lorlator.appl.course.CourseStatus.NOT_STARTED.getCode()), transcriptId);
	}

	/** Puts the users' entries of the course of the given version on that version. */
	public void updateEntries(List<String> userIds, int revisionId) {
		for (String userId : userIds) {
			// One statement per user; the subquery limits the change to the course that owns the
			// revision.
			update("UPDATE transcripts SET revision_id = ? WHERE user_id = ? AND course_id IN (SELECT course_id FROM course_revisions WHERE revision_id = ?)",
					Integer.valueOf(revisionId), userId, Integer.valueOf(revisionId));
		}
	}

	/** Records for each entry (by its id) the item record written for it. */
	public void insertItems(Map<String, AiccItemUpdater> items, String courseId) {
		for (Map.Entry<String, AiccItemUpdater> item : items.entrySet()) {
			// The map key is the transcript id and the updater's id is the record id; only rows of
			// the given course are touched.
			update("UPDATE transcript_items SET transcript_id = ? WHERE record_id = ? AND course_id = ?", item.getKey(), item.getValue().getId(), courseId);
		}
	}

	/**
	 * Binds the values in order to parameters 1 to n; every write here goes through this and
	 * throws unchecked on SQL errors.
	 */
	private void update(String sql, Object... values) {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entries can't be written: " + e.getMessage(), e);
		}
	}

	/** A dao on the connection that files new entries under the application's site. */
	public TranscriptDao2(Connection connection) {
		// Uses the application-wide context manager for the site.
		this(connection, ContextManager.getContextManager().getAssignmentService());
	}

	/** The entry of the transcript row of that id, or null. */
	public com.lorlator.appl.transcript.TranscriptEntry3 findTranscript(String transcriptId) {
		// Null when no row has the id.
		return findTranscripts(java.util.Collections.singleton(transcriptId)).get(transcriptId);
	}

	/** The entries of the transcript rows of those ids, by id; ids no row has are left out. */
	public Map<String, com.lorlator.appl.transcript.TranscriptEntry3> findTranscripts(java.util.Collection<String> transcriptIds) {
		// A linked map keeps the entries in the order the rows arrive.
		Map<String, com.lorlator.appl.transcript.TranscriptEntry3> found = new java.util.LinkedHashMap<>();
		// No ids means no query: an empty IN list is not valid SQL.
		if (transcriptIds.isEmpty()) {
			return found;
		}
		String sql = "SELECT transcript_id, user_id, course_id, session_id, status, start_date, end_date, completion_date FROM transcripts WHERE transcript_id IN ("
				+ String.join(", ", java.util.Collections.nCopies(transcriptIds.size(), "?")) + ")";
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (String transcriptId : transcriptIds) {
				statement.setString(index++, transcriptId);
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					com.lorlator.appl.transcript.Transcript record = new com.lorlator.appl.transcript.Transcript();
					record.setId(rows.getString(1));
					// Id, key and transcript id all take the transcript_id column; the course id
					// also serves as the learning id.
					record.setKey(rows.getString(1));
					record.setTranscriptId(rows.getString(1));
					record.setUserId(rows.getString(2));
					record.setCourseId(rows.getString(3));
					record.setLearningId(rows.getString(3));
					record.setOfferingCode(rows.getString(4));
					// Status and completion status both come from the one stored code.
					com.lorlator.appl.course.CourseStatus status = com.lorlator.appl.course.CourseStatus.fromCode(rows.getInt(5));
					record.setStatus(status);
					record.setCompletionStatus(status);
					record.setStartDate(rows.getTimestamp(6));
					record.setEndDate(rows.getTimestamp(7));
					record.setCompletionDate(rows.getTimestamp(8));
					// Keyed by transcript id, so an id given twice yields one entry.
					found.put(record.getTranscriptId(), new com.lorlator.appl.transcript.TranscriptEntry3(record, record.getKey(), null, null));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entries can't be read: " + e.getMessage(), e);
		}
		return found;
	}

	/** Whether the user may see the entry: a user sees his own entries. */
	public boolean canAccess(ContextManager contextManager, com.lorlator.appl.transcript.TranscriptEntry3 entry, String userId) {
		// A null entry is never accessible; otherwise only the entry's own user may see it.
		return entry != null && entry.getUserId().equals(userId);
	}
}
