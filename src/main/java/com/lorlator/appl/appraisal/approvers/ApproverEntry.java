package com.lorlator.appl.appraisal.approvers;

/**
 * An approver entry as it is written to the database: its three values, in column order.
 */
public class ApproverEntry {

	/**
	 * Set once in the constructor; first, second and third follow the column order of the written
	 * entry.
	 */
	private final String first;
	private final String second;
	private final String third;

	public ApproverEntry(final String first, final String second, final String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public String getThird() {
		return third;
	}
}
