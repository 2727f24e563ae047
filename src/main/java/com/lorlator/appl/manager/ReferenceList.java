package com.lorlator.appl.manager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of one attempt, with the start and end dates of the attempt.
 */
public class ReferenceList {

	private final Timestamp startDate;
	private final Timestamp endDate;
	/**
	 * Records in the order added. getReferences returns this live list.
	 */
	private final List<RecordIndex> references = new ArrayList<RecordIndex>();

	public ReferenceList(Timestamp startDate, Timestamp endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public void add(RecordIndex record) {
		references.add(record);
	}

	public List<RecordIndex> getReferences() {
		return references;
	}
}
