/*
 * Holds one instructor's schedule entry in final fields that the constructor sets once and plain
 * getters read back, with no checks or defaults.
 */
package com.lorlator.view.catalog.schedule;

import com.lorlator.appl.scheduling.allocation.Allocation;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.appl.user.name.UserName;

import java.util.List;

/**
 * An instructor as the session schedule lists them: the user, their name, whether they are chosen
 * for the session or flagged, and their bookings.
 */
public class InstructorAllocation {

	private final String userId;
	private final UserName name;
	/**
	 * Stored apart from name; neither is derived from the other, so the caller decides what each
	 * holds.
	 */
	private final String displayName;
	private final UserStatus status;
	private final boolean selected;
	private final boolean flagged;
	/**
	 * Kept as the very list passed in, not a copy, so later changes to it are seen through
	 * getAllocations.
	 */
	private final List<Allocation> allocations;

	/**
	 * No argument is checked, so any reference passed as null comes back as null from its getter.
	 */
	public InstructorAllocation(final String userId, final UserName name, final String displayName, final UserStatus status,
			final boolean selected, final boolean flagged, final List<Allocation> allocations) {
		this.userId = userId;
		this.name = name;
		this.displayName = displayName;
		this.status = status;
		this.selected = selected;
		this.flagged = flagged;
		this.allocations = allocations;
	}

	public String getUserId() {
		return userId;
	}

	public UserName getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public UserStatus getStatus() {
		return status;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public List<Allocation> getAllocations() {
		return allocations;
	}
}
