package com.lorlator.util.date;

import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.EKPDate;

import java.sql.Timestamp;

/**
 * A date given as a fixed day in a field of the request's form.
 */
public final class FixedDateRule {

	/**
	 * Nothing is cached: each getDate call reads the field from the current request again.
	 */
	private final TransactionContext context;
	private final String fieldName;

	public FixedDateRule(TransactionContext context, String fieldName) {
		this.context = context;
		this.fieldName = fieldName;
	}

	/** The date the field gives; null where it is empty. */
	Timestamp getDate() {
		return EKPDate.getTimestamp(fieldName, context.getRequest(), context.calendarFactory());
	}
}
