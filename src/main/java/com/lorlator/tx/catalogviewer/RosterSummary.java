package com.lorlator.tx.catalogviewer;

/**
 * The seats of a course as its roster stands: how many are left (null: no limit) and whether
 * enrollment is closed.
 */
public class RosterSummary {

	/**
	 * Null means no limit, while 0 means no seats are left.
	 */
	private final Integer availableSeats;
	private final boolean closed;

	public RosterSummary(final Integer availableSeats, final boolean closed) {
		this.availableSeats = availableSeats;
		this.closed = closed;
	}

	public Integer getAvailableSeats() {
		return availableSeats;
	}

	public boolean isClosed() {
		return closed;
	}
}
