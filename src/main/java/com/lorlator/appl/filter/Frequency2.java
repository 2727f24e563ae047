package com.lorlator.appl.filter;

/**
 * How often reminders are sent: not at all, trickled out, as new items come in, or once a day,
 * week or month.
 */
public enum Frequency2 {
	/**
	 * The constants carry no codes; only name and declaration order identify each.
	 */
	DISABLED,
	TRICKLE,
	INCREMENTAL,
	ONCE_PER_DAY,
	ONCE_PER_WEEK,
	ONCE_PER_MONTH
}
