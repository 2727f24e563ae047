package com.lorlator.appl.content;

/**
 * A learner's attempt of an activity (node) of a content organization.
 */
public class ActivityAttempt {

	public final String nodeId;
	public final String title;
	public final String userId;
	public final String attemptNr;

	/**
	 * The attempt number is kept as text, as given; nothing here parses it.
	 */
	public ActivityAttempt(String nodeId, String title, String userId, String attemptNr) {
		this.nodeId = nodeId;
		this.title = title;
		this.userId = userId;
		this.attemptNr = attemptNr;
	}
}
