package com.lorlator.core.notify;

import java.sql.Timestamp;

/**
 * An item of an enrollment and the enrollment it belongs to, with the dates it runs to: the start is the item
 * (its title and code), the end the enrollment (its title and id).
 */
public class RangeBounds {

	/**
	 * The end (enrollment) id comes first among the constructor's arguments, ahead of the start
	 * id.
	 */
	private final String endId;
	private final String startId;
	private final String startLabel;
	private final String endLabel;
	private final String itemId;
	private final Timestamp dueDate;
	private final Timestamp maximumDate;

	/**
	 * The argument order differs from the getters': endId, startId, startLabel, endLabel, then
	 * item and dates.
	 */
	public RangeBounds(final String endId, final String startId, final String startLabel, final String endLabel, final String itemId,
			final Timestamp dueDate, final Timestamp maximumDate) {
		this.endId = endId;
		this.startId = startId;
		this.startLabel = startLabel;
		this.endLabel = endLabel;
		this.itemId = itemId;
		this.dueDate = dueDate;
		this.maximumDate = maximumDate;
	}

	public String getStartId() {
		return startId;
	}

	public String getStartLabel() {
		return startLabel;
	}

	public String getEndId() {
		return endId;
	}

	public String getEndLabel() {
		return endLabel;
	}

	public String getItemId() {
		return itemId;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public Timestamp getMaximumDate() {
		return maximumDate;
	}
}
