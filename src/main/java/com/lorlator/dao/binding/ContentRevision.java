package com.lorlator.dao.binding;

import java.io.Serializable;

/**
 * The revision of a learning object's content that its bundles belong to: how often it has been
 * attempted and how often it may be.
 */
public class ContentRevision implements Serializable {

	private static final long serialVersionUID = 1L;

	private int attemptCount;
	private int attemptLimit;

	public int getAttemptCount() {
		return attemptCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public int getAttemptLimit() {
		return attemptLimit;
	}

	public void setAttemptLimit(int attemptLimit) {
		this.attemptLimit = attemptLimit;
	}
}
