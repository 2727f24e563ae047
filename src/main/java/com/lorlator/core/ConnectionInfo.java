package com.lorlator.core;

/**
 * What the pool knows of one connection handed out: the user it serves (null where none), when it
 * was handed out, when it was last used and how often.
 */
public final class ConnectionInfo {

	private final String userId;
	/**
	 * connectionInfoFor fills both times from System.currentTimeMillis(), equal to each other,
	 * with count 1.
	 */
	private final long startTime;
	private final long endTime;
	private final int count;

	public ConnectionInfo(String userId, long startTime, long endTime, int count) {
		this.userId = userId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.count = count;
	}

	public String getUserId() {
		return userId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getCount() {
		return count;
	}
}
