package com.lorlator.aicc.runtime.data.item;

import com.lorlator.audit.AuditLogger;
import com.lorlator.db.Named;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * A new item record of a learner (table transcript_items): the tracking record of one content item
 * (AICC/SCORM) of a course, created by an actor and written in batches.
 */
public class AiccItemUpdater {

	private final String id;
	private final String courseId;
	private final String itemId;
	private final String userId;
	private final String createdBy;

	private AiccItemUpdater(String id, String courseId, String itemId, String userId, String createdBy) {
		this.id = id;
		this.courseId = courseId;
		this.itemId = itemId;
		this.userId = userId;
		this.createdBy = createdBy;
	}

	/** A new, not yet written, item record of the learner for the item of the course. */
	public static AiccItemUpdater create(String courseId, String itemId, String userId, Named actor) {
		// Each record gets a random UUID as its key. A missing actor leaves created_by null.
		return new AiccItemUpdater(UUID.randomUUID().toString(), courseId, itemId, userId, actor == null ? null : actor.getName());
	}

	public String getId() {
		return id;
	}

	/** Writes the item records. */
	public static void insertAll(Connection connection, List<AiccItemUpdater> records) {
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO transcript_items (record_id, course_id, item_id, user_id, created_by) VALUES (?, ?, ?, ?, ?)")) {
			// All records go to the database as one batch from one statement.
			for (AiccItemUpdater record : records) {
				ps.setString(1, record.id);
				ps.setString(2, record.courseId);
				ps.setString(3, record.itemId);
				ps.setString(4, record.userId);
				ps.setString(5, record.createdBy);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException("The item records can't be written: " + e.getMessage(), e);
		}
	}

	/** Points the item record at another content item. */
	public static void updateItem(Connection connection, String recordId, String itemId) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcript_items SET item_id = ? WHERE record_id = ?")) {
			ps.setString(1, itemId);
			ps.setString(2, recordId);
			// An unknown record id changes no row and raises no error.
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The item record " + recordId + " can't be updated: " + e.getMessage(), e);
		}
	}

	/** Clears the tracking data of the item's records, recording that in the audit log of the logger's user. */
	public static void resetItem(Connection connection, String itemId, AuditLogger logger) {
		// Clears the status and score of every record of the item, across all learners, not just
		// one record.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcript_items SET lesson_status = NULL, score = NULL WHERE item_id = ?")) {
			ps.setString(1, itemId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The records of item " + itemId + " can't be reset: " + e.getMessage(), e);
		}
		// The audit entry is written only after the reset succeeded and only where the log is
		// enabled. A null logger skips it.
		if (logger != null && logger.getLog().isEnabled()) {
			logger.getLog().log(connection, logger.getUserId(), LogCategory.TRANSCRIPT, Operation.DELETE, itemId, null, AiccItemUpdater.class.getSimpleName());
		}
	}
}
