/*
 * Groups the records of one attempt group by review date. Each date gets a ReferenceList whose
 * start and end dates come from the first record added for that date, and latestAttempt picks one
 * of those lists.
 */
package com.lorlator.appl.manager;

import com.google.common.collect.Maps;

import java.sql.Timestamp;
import java.util.Map;

public class TimedAttemptGroup {

	private static final Timestamp EPOCH = new Timestamp(0L);

	private String groupKey;
	private String groupName;
	private Map<Timestamp, ReferenceList> attempts;

	public TimedAttemptGroup(String groupKey, String groupName) {
		this.groupKey = groupKey;
		this.groupName = groupName;
		attempts = Maps.newHashMap();
	}

	public String getGroupKey() {
		return groupKey;
	}

	public String getGroupName() {
		return groupName;
	}

	public void addRecord(RecordIndex record, Timestamp startDate, Timestamp endDate, Timestamp reviewDate) {
		if (reviewDate == null)
			reviewDate = EPOCH;
		ReferenceList group = attempts.get(reviewDate);
		if (group == null) {
			group = new ReferenceList(startDate, endDate);
			attempts.put(reviewDate, group);
		}
		group.add(record);
	}

	public ReferenceList latestAttempt() {
		ReferenceList ret = null;
		Timestamp latest = null;
		for (Map.Entry<Timestamp, ReferenceList> entry : attempts.entrySet()) {
			// an attempt without review date is taken right away
			if (entry.getKey().equals(EPOCH)) {
				ret = entry.getValue();
				break;
			}
			else if (latest == null ||
					latest.before(entry.getKey())) {
				ret = entry.getValue();
				latest = entry.getKey();
			}
		}
		return ret;
	}
}
