package com.lorlator.appl.enrollment;

import java.util.Date;

/**
 * A milestone of a session: the dates a part of it runs from and until.
 */
public class RegradeEntry {

	/**
	 * The dates are kept as given, not copied. Either may be null where its column is NULL.
	 */
	private final Date startDate;
	private final Date endDate;

	public RegradeEntry(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
