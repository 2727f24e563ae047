/*
 * Holds the enrollment record groups of one event time range. Items live in a TreeSet ordered by
 * SessionItemComparator, so two groups with equal learning ids count as one and the second add is
 * dropped. getItems returns them as a new list in learning id order.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Lists;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SessionWindow {
	private final Timestamp startTime;
	private final Timestamp endTime;
	private final Set<EnrollmentRecordGroup> items;
	
	public SessionWindow(Timestamp eventStart, Timestamp eventEnd) {
		this.startTime = eventStart;
		this.endTime = eventEnd;
		items = new TreeSet<EnrollmentRecordGroup>(new SessionItemComparator(this));
	}

	public void addItem(EnrollmentRecordGroup item) {
		this.items.add(item);
	}

	public List<EnrollmentRecordGroup> getItems() {
		return Lists.newArrayList(this.items);
	}

	public Range<Timestamp> getRange() {
		return new Range<>(startTime, endTime);
	}
}
