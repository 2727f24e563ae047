package com.lorlator.appl.catalog.access;

/**
 * A module an enrollment policy names, with the seats the policy gives it: the label (code) the
 * module is known by on the policy page and the number of seats.
 */
public class ModuleEntry {

	private final String label;
	/**
	 * The seats as the policy gives them; any int is taken, zero or negative too.
	 */
	private final int seats;

	public ModuleEntry(final String label, final int seats) {
		this.label = label;
		this.seats = seats;
	}

	public String getLabel() {
		return label;
	}

	public int getSeats() {
		return seats;
	}
}
