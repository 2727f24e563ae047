package com.lorlator.R;

/**
 * The time window of a scheduled task: the hours of the day, from and until, it may run in.
 */
public class TaskOptions {

	private final int fromHour;
	private final int untilHour;

	/**
	 * Hours are stored as given; nothing here checks their range or order.
	 */
	public TaskOptions(int fromHour, int untilHour) {
		this.fromHour = fromHour;
		this.untilHour = untilHour;
	}

	public int getFromHour() {
		return fromHour;
	}

	public int getUntilHour() {
		return untilHour;
	}
}
