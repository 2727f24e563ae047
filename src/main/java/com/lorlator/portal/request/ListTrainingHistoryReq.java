package com.lorlator.portal.request;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a user's training history: the current user's, or the selected user's (optionally
 * selecting the given user first), in a date range, optionally only the entries in the given
 * statuses (their codes).
 */
public class ListTrainingHistoryReq extends Target2 {

	private String userId;
	private boolean selectedUser;
	/**
	 * Until bind, the range is unbounded and the status list is empty.
	 */
	private Range<Timestamp> criteria = Range.<Timestamp>unbounded();
	private List<CourseStatus> statuses = new ArrayList<CourseStatus>();

	@Override
	public void bind(TransactionContext context) {
		userId = parameter(context, "userId");
		// Any value but "true" in any case, a missing one included, gives false.
		selectedUser = Boolean.parseBoolean(parameter(context, "selectedUser"));
		String from = parameter(context, "fromDate");
		String to = parameter(context, "toDate");
		// A missing or empty date leaves that end of the range open.
		criteria = new Range<Timestamp>(timestamp(from), timestamp(to));
		// A new list, so statuses from an earlier bind do not remain.
		statuses = new ArrayList<CourseStatus>();
		String[] codes = context.getRequest() == null ? null : context.getRequest().getParameterValues("status");
		if (codes != null) {
			for (String code : codes) {
				// Each status must be an integer code, or NumberFormatException is thrown; a code
				// given twice is added twice.
				statuses.add(CourseStatus.fromCode(Integer.parseInt(code)));
			}
		}
	}

	/** A date given as yyyy-mm-dd, or null when not given. */
	private static Timestamp timestamp(String date) {
		// Both ends are taken at midnight, so the to date means the start of that day. A date not
		// in yyyy-mm-dd form throws IllegalArgumentException.
		return date == null || date.isEmpty() ? null : Timestamp.valueOf(date + " 00:00:00");
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(boolean selectedUser) {
		this.selectedUser = selectedUser;
	}

	public Range<Timestamp> getCriteria() {
		return criteria;
	}

	public void setCriteria(Range<Timestamp> criteria) {
		this.criteria = criteria;
	}

	public List<CourseStatus> getStatuses() {
		return statuses;
	}

	public void setStatuses(List<CourseStatus> statuses) {
		this.statuses = statuses;
	}
}
