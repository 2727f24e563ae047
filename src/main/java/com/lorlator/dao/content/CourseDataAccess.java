package com.lorlator.dao.content;

import com.lorlator.appl.transcript.TranscriptNode;
import com.lorlator.audit.AuditLogger;
import com.lorlator.dao.course.TranscriptDao2;
import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content records of learners' transcript entries: the item records of their content (AICC/SCORM
 * items, table transcript_items), the content nodes recorded for an entry (transcript_nodes) and the
 * targets an entry's content leads to (transcript_targets: the node records of an entry, in order).
 */
public class CourseDataAccess {

	private final Connection connection;

	public CourseDataAccess(Connection connection) {
		this.connection = connection;
	}

	/** Deletes the item records of the transcript entry, recording that in the audit log of the logger's user. */
	public static void deleteForTranscript(Connection connection, String transcriptId, AuditLogger logger) {
		// The delete runs whether or not it is logged; the log entry is written only for a logger
		// whose log is enabled.
		update(connection, "DELETE FROM transcript_items WHERE transcript_id = ?", transcriptId);
		if (logger != null && logger.getLog().isEnabled()) {
			logger.getLog().log(connection, logger.getUserId(), LogCategory.TRANSCRIPT, Operation.DELETE, transcriptId, null, CourseDataAccess.class.getSimpleName());
		}
	}

	/** Deletes the content nodes recorded for the transcript entry, and its targets too where asked. */
	public static void resetNodes(Connection connection, String transcriptId, boolean withTargets) {
		// Only transcript_nodes and, where asked, transcript_targets are touched.
		update(connection, "DELETE FROM transcript_nodes WHERE transcript_id = ?", transcriptId);
		if (withTargets) {
			update(connection, "DELETE FROM transcript_targets WHERE transcript_id = ?", transcriptId);
		}
	}

	/** The ids of the targets of the transcript entry, in their order; the last one first where asked. */
	public List<String> findTargetIds(String transcriptId, boolean latestFirst) {
		List<String> ids = new ArrayList<>();
		// Ascending position, so the list runs first to last; it is reversed below for
		// latestFirst.
		try (PreparedStatement ps = connection.prepareStatement("SELECT target_id FROM transcript_targets WHERE transcript_id = ? ORDER BY position")) {
			ps.setString(1, transcriptId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// Checked SQL failures leave as unchecked exceptions that carry the entry id.
			throw new IllegalStateException("The targets of " + transcriptId + " can't be read: " + e.getMessage(), e);
		}
		if (latestFirst) {
			Collections.reverse(ids);
		}
		return ids;
	}

	/** Links the target to the given (transcript entry, content node) pairs. */
	public void linkNodes(String targetId, List<Pair<String, String>> entries) {
		// All pairs go in one batch. An empty list runs an empty batch and inserts nothing.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcript_target_nodes (target_id, transcript_id, node_id) VALUES (?, ?, ?)")) {
			for (Pair<String, String> entry : entries) {
				ps.setString(1, targetId);
				ps.setString(2, entry.first);
				ps.setString(3, entry.second);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException("The nodes of target " + targetId + " can't be linked: " + e.getMessage(), e);
		}
	}

	/** The node records linked to the target (an attempt of an entry), by node id. */
	public Map<String, TranscriptNode> loadMap(String targetId) {
		// Keyed by node id: where two rows share a node id, the later one replaces the earlier.
		// The order is the database's row order, since the query has no ORDER BY.
		Map<String, TranscriptNode> map = new LinkedHashMap<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT n.record_id, n.node_id, n.transcript_id FROM transcript_nodes n"
				+ " JOIN transcript_target_nodes t ON t.transcript_id = n.transcript_id AND t.node_id = n.node_id WHERE t.target_id = ?")) {
			ps.setString(1, targetId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Columns: 1 record id, 2 node id, 3 transcript id.
					map.put(rs.getString(2), new TranscriptNode(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The nodes of target " + targetId + " can't be read: " + e.getMessage(), e);
		}
		return map;
	}

	/** Deletes the item records of the learners' entries of the course (the entries' own rows stay, see TranscriptDao2). */
	public void deleteForEntries(List<String> userIds, TranscriptDao2 transcriptDao) {
		// One statement per user id; an empty list deletes nothing.
		for (String userId : userIds) {
			update(connection, "DELETE FROM transcript_items WHERE user_id = ?", userId);
		}
	}

	/** Links the transcript entry to the item record created for it. */
	public void linkItem(String transcriptId, String itemRecordId) {
		// Bound in placeholder order: the item record id for SET, then the entry id for WHERE.
		update(connection, "UPDATE transcripts SET item_record_id = ? WHERE transcript_id = ?", itemRecordId, transcriptId);
	}

	/**
	 * The values are bound as strings to placeholders 1..n in order, so their count must match the
	 * SQL. The statement is closed on failure too.
	 */
	private static void update(Connection connection, String sql, String... values) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The content records can't be written: " + e.getMessage(), e);
		}
	}
}
