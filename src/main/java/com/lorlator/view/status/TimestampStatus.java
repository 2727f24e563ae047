package com.lorlator.view.status;

/**
 * Whether a timestamp is stored for the user assignment a page shows.
 */
public class TimestampStatus {

	private final boolean missing;

	/** @param missing true when no timestamp is stored */
	public TimestampStatus(final boolean missing) {
		// The flag is final, so a status cannot change after it is made.
		this.missing = missing;
	}

	public boolean isMissing() {
		return missing;
	}
}
