/*
 * Reads and writes rows of transcript_nodes over the one connection the object holds for its life,
 * where each row pairs an item record id, a node id and a transcript id. save puts a single node
 * into the batch path of insertNodes, and loadMap builds its map from the list that loadNodes
 * returns. Any SQLException is rethrown as an IllegalStateException that carries the driver's
 * message.
 */
package com.lorlator.appl.transcript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the content nodes recorded for transcript entries (table transcript_nodes).
 */
public class TranscriptDao {

	private final Connection connection;

	public TranscriptDao(Connection connection) {
		this.connection = connection;
	}

	public void save(TranscriptNode node) {
		insertNodes(java.util.Collections.singletonList(node));
	}

	/** The node records of the transcript entry, in the order they were written. */
	public List<TranscriptNode> loadNodes(String transcriptId) {
		List<TranscriptNode> nodes = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT record_id, node_id, transcript_id FROM transcript_nodes WHERE transcript_id = ?")) {
			ps.setString(1, transcriptId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					nodes.add(new TranscriptNode(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript nodes of " + transcriptId + " can't be read: " + e.getMessage(), e);
		}
		return nodes;
	}

	/** The node records of the transcript entry by node id. */
	public Map<String, TranscriptNode> loadMap(String transcriptId) {
		Map<String, TranscriptNode> map = new LinkedHashMap<>();
		// A node id seen twice keeps the last row's node, but at the place of its first
		// appearance, since LinkedHashMap does not move a key that is put again; for rows
		// (r1,n1),(r2,n1) the result is {n1=r2}.
		for (TranscriptNode node : loadNodes(transcriptId)) {
			map.put(node.getNodeId(), node);
		}
		return map;
	}

	public void insertNodes(List<TranscriptNode> nodes) {
		// All nodes go into one prepared statement and are sent in a single executeBatch call.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcript_nodes (record_id, node_id, transcript_id) VALUES (?, ?, ?)")) {
			for (TranscriptNode node : nodes) {
				// The parameters follow the column order of the INSERT: record id, node id,
				// transcript id.
				ps.setString(1, node.getId());
				ps.setString(2, node.getNodeId());
				ps.setString(3, node.getTranscriptId());
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript nodes can't be written: " + e.getMessage(), e);
		}
	}
}
