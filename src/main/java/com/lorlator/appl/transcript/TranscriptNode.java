package com.lorlator.appl.transcript;

/**
 * The record of one node of a course's content organization within a learner's transcript entry: the id
 * of the node's item record, the node and the transcript entry.
 */
public class TranscriptNode {

	/**
	 * This is the item record's id, not the node id; loadMap keys nodes by node id instead.
	 */
	private final String id;
	private final String nodeId;
	private final String transcriptId;

	public TranscriptNode(String id, String nodeId, String transcriptId) {
		this.id = id;
		this.nodeId = nodeId;
		this.transcriptId = transcriptId;
	}

	public String getId() {
		return id;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getTranscriptId() {
		return transcriptId;
	}
}
