package com.lorlator.appl.scheduling.allocation;

import java.sql.Timestamp;

/**
 * A booking of a resource (a facility, an instructor, an item) for a time: its start and end, the
 * session (catalog entry) it is booked for and its title.
 */
public interface Allocation {

	/**
	 * The booking runs from this start to getEndDate, both as SQL timestamps.
	 */
	Timestamp getStartDate();

	Timestamp getEndDate();

	/** The id of the catalog entry (session) the resource is booked for. */
	String getCatalogId();

	String getTitle();
}
