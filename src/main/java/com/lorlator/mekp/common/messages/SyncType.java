package com.lorlator.mekp.common.messages;

/**
 * The kinds of synchronisation message exchanged with a remote site; the
 * code names the kind on the wire.
 */
public enum SyncType {
	INIT_SYNC_TIME,
	UPDATE_SYNC_TIME,
	LICENSE_SYNC,
	CPKG_QUERY,
	NEW_CPKG_QUERY,
	NEWS_DOWNLOAD,
	LEARNING_OBJECT_DOWNLOAD,
	TRANSCRIPT_DOWNLOAD,
	COURSE_REV_DOWNLOAD,
	CPKG_DOWNLOAD,
	NODE_ACTIVATION,
	PING,
	UPLOAD_EXAM,
	UPLOAD_TRANSCRIPT,
	USER_ACTIVATION;

	/** The name of the kind in messages. */
	public String getCode() {
		// The code is the constant's name. Renaming a constant changes the value on the wire,
		// which parse and isAllowed match against.
		return name();
	}
}
