package com.lorlator.appl.transcript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Records the links of transcript entries to the (non-leaf) clusters of their course's content
 * organization (table transcript_links).
 */
public class ClusterRecorder {

	private final Connection connection;

	public ClusterRecorder(Connection connection) {
		this.connection = connection;
	}

	/** Links the transcript entry to the cluster node. */
	public void record(String transcriptId, String nodeId) {
		// A single link goes through the batch path with position 0.
		insertLinks(java.util.Collections.singletonList(new TranscriptLink(transcriptId, nodeId, 0)));
	}

	public void insertLinks(List<TranscriptLink> links) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcript_links (transcript_id, node_id, position) VALUES (?, ?, ?)")) {
			for (TranscriptLink link : links) {
				ps.setString(1, link.getTranscriptId());
				ps.setString(2, link.getNodeId());
				ps.setInt(3, link.getPosition());
				ps.addBatch();
			}
			// All links go in one batch on the given connection. This class neither commits nor
			// closes it, and an empty list sends an empty batch.
			ps.executeBatch();
		} catch (SQLException e) {
			// The SQLException is rethrown unchecked, with its message in the text and itself as
			// the cause.
			throw new IllegalStateException("The cluster links can't be written: " + e.getMessage(), e);
		}
	}
}
