package com.lorlator.dao.transcript;

/**
 * A count of transcript records under one key (an organization, a course or a section).
 */
public final class TranscriptRow {

	/**
	 * Both fields are final, so a row never changes once made.
	 */
	private final String key;
	private final int count;

	public TranscriptRow(String key, int count) {
		this.key = key;
		this.count = count;
	}

	public String getKey() {
		return key;
	}

	public int getCount() {
		return count;
	}
}
