package com.lorlator.appl.association;

/**
 * An association of a skill with a page: whether it is active, and whether it only monitors.
 */
public class SkillAssociation {

	private final boolean active;
	private final boolean monitor;

	/**
	 * Both flags are fixed at construction and read independently.
	 */
	public SkillAssociation(boolean active, boolean monitor) {
		this.active = active;
		this.monitor = monitor;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isMonitor() {
		return monitor;
	}
}
