package com.lorlator.mekp.common.messages;

/**
 * The outcome a site reports for a synchronisation request.
 */
public enum MekpResponseCode {
	SUCCESSFUL,
	FAILURE,
	INVALID_REQUEST,
	ACTIVATION_HAS_EXPIRED,
	/**
	 * Also sent by the authenticated handlers when a request names no session.
	 */
	USER_PW_MATCH_FAILED,
	LEARNING_OBJECT_DOWNLOADED,
	NEWS_DOWNLOADED
}
