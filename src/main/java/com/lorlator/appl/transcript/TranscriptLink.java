package com.lorlator.appl.transcript;

/**
 * A link of a transcript entry to a (non-leaf) node of the course's content organization, at a position.
 */
public class TranscriptLink {

	private final String transcriptId;
	private final String nodeId;
	private final int position;

	/**
	 * All three values are set once here and never change.
	 */
	public TranscriptLink(String transcriptId, String nodeId, int position) {
		this.transcriptId = transcriptId;
		this.nodeId = nodeId;
		this.position = position;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public int getPosition() {
		return position;
	}
}
