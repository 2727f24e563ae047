package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * When a course module falls due: a number of days after the date its schedule starts from, or a
 * fixed date; and how long its completion stays valid.
 */
public class MeetingSchedule {

	private final int offsetDays;
	private final Timestamp fixedDate;
	private final RequirementSet validityRequirements;
	/**
	 * Not final and not set by the constructor, so null until setOrdering is called.
	 */
	private ModuleOrdering ordering;

	/**
	 * The offset and the fixed date are both kept; a null fixed date means the offset applies.
	 */
	public MeetingSchedule(int offsetDays, Timestamp fixedDate, RequirementSet validityRequirements) {
		this.offsetDays = offsetDays;
		this.fixedDate = fixedDate;
		this.validityRequirements = validityRequirements;
	}

	public int getOffsetDays() {
		return offsetDays;
	}

	/**
	 * @return the fixed due date; null when the module falls due by its offset
	 */
	public Timestamp getFixedDate() {
		return fixedDate;
	}

	public RequirementSet getValidityRequirements() {
		return validityRequirements;
	}

	/** The order the modules of the program fall due in. */
	public ModuleOrdering getOrdering() {
		return ordering;
	}

	/**
	 * Null clears the ordering.
	 */
	public void setOrdering(ModuleOrdering ordering) {
		this.ordering = ordering;
	}
}
