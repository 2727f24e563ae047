package com.lorlator.appl.allocation;

/**
 * The seat state of a session as stored: whether its seats are counted at all, how, its seat
 * limit, whether enrollment is closed, the seats taken and the spare (waiting list) seats.
 */
public class SlotStatus {

	private final boolean active;
	/**
	 * Never null when built by SlotStatusQuery, which maps a null stored mode to FIXED.
	 */
	private final AllocationMode mode;
	private final int capacity;
	private final boolean locked;
	private final int used;
	private final int spare;

	/**
	 * Nothing ties used or spare to capacity here; the figures are kept as read.
	 */
	public SlotStatus(boolean active, AllocationMode mode, int capacity, boolean locked, int used, int spare) {
		this.active = active;
		this.mode = mode;
		this.capacity = capacity;
		this.locked = locked;
		this.used = used;
		this.spare = spare;
	}

	public boolean isActive() {
		return active;
	}

	public AllocationMode getMode() {
		return mode;
	}

	public int getCapacity() {
		return capacity;
	}

	public boolean isLocked() {
		return locked;
	}

	public int getUsed() {
		return used;
	}

	public int getSpare() {
		return spare;
	}
}
