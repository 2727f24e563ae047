package com.lorlator.mekp.common.messages;

/**
 * The request body with which a node asks its host for learning objects, by id.
 */
public class DownloadLearningObjectsMessage extends BaseMessage {

	/**
	 * The caller's array itself is kept, so later changes to it show here.
	 */
	private final String[] learningObjectIds;

	public DownloadLearningObjectsMessage(String[] learningObjectIds) {
		this.learningObjectIds = learningObjectIds;
	}
}
