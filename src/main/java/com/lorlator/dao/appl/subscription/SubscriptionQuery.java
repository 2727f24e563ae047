package com.lorlator.dao.appl.subscription;

import com.lorlator.appl.billing.SubscriptionStatus;

import java.sql.Timestamp;

/**
 * Which token packages to read: those in a status that run at a time (started by then, not yet ended).
 */
public class SubscriptionQuery {

	private final SubscriptionStatus status;
	private final Timestamp time;

	/**
	 * A null status fails in SubscriptionDao.find. With a null time, only packages with neither
	 * date set match.
	 */
	public SubscriptionQuery(final SubscriptionStatus status, final Timestamp time) {
		this.status = status;
		this.time = time;
	}

	public SubscriptionStatus getStatus() {
		return status;
	}

	public Timestamp getTime() {
		return time;
	}
}
