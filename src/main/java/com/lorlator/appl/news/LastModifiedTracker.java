package com.lorlator.appl.news;

/**
 * When the news last changed, in milliseconds, so that clients downloading news notice every change.
 */
public class LastModifiedTracker {

	/**
	 * Volatile, so a time set by one thread is seen by readers on others.
	 */
	private volatile long lastModified;

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
