package com.lorlator.appl.quiz;

/**
 * A question pool as the item store reads it: its title and whether it is active.
 */
public class ItemRecord {

	private final String title;
	private final boolean active;

	public ItemRecord(final String title, final boolean active) {
		this.title = title;
		this.active = active;
	}

	public String getTitle() {
		return title;
	}

	public boolean isActive() {
		return active;
	}
}
