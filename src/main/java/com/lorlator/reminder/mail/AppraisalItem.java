package com.lorlator.reminder.mail;

import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * A competency result of a user: the competency (item) it is for, the course (key) it was
 * reached through, when, and the tally of the course's answers once attached.
 */
public class AppraisalItem {

	private final String userId;
	private final String itemId;
	private final String key;
	private final Timestamp achieved;
	/**
	 * Stays null until setTally is called.
	 */
	private PollTally tally;

	public AppraisalItem(String userId, String itemId, String key, Timestamp achieved) {
		this.userId = userId;
		this.itemId = itemId;
		this.key = key;
		this.achieved = achieved;
	}

	public String getUserId() {
		return userId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getKey() {
		return key;
	}

	public PollTally getTally() {
		return tally;
	}

	public void setTally(PollTally tally) {
		this.tally = tally;
	}

	/** The condition "reached through this course", with the date shown in the given time zone. */
	public SingleCondition toCondition(TimeZone timeZone) {
		// This is the calendar day in the given zone, written as yyyy-MM-dd. The same instant can
		// fall on different days in different zones.
		String date = achieved == null ? null : java.time.format.DateTimeFormatter.ISO_LOCAL_DATE
				.format(achieved.toInstant().atZone(timeZone.toZoneId()));
		// With no achieved time the expression is the item id alone. Otherwise it is the item id,
		// a space and the date.
		return new SingleCondition(key, Expression.of(date == null ? itemId : itemId + " " + date));
	}
}
