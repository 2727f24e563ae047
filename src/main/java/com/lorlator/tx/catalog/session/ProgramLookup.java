package com.lorlator.tx.catalog.session;

import com.lorlator.transaction.TransactionContext;

import java.util.Calendar;

/**
 * The weekdays the sessions of a program run on, as Calendar.DAY_OF_WEEK values: the working
 * week, from Monday to Friday.
 */
public class ProgramLookup {

	/**
	 * The context is ignored, so every program runs Monday to Friday.
	 */
	public ProgramLookup(TransactionContext context) {
	}

	public int getStartWeekday() {
		return Calendar.MONDAY;
	}

	public int getEndWeekday() {
		return Calendar.FRIDAY;
	}
}
