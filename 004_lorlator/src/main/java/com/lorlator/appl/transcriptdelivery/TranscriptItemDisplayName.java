/*
 * Resolves a display name for a transcript item at construction: a null item type leaves the name
 * null, one specific type value takes the label of the certification that the item's reference id
 * points to, and any other type takes the name of the referenced course section.
 */
package com.lorlator.appl.transcriptdelivery;

import java.sql.Connection;

public final class TranscriptItemDisplayName {
	final TranscriptItem item;
	private String name;

	private TranscriptItemDisplayName(TranscriptItem item, Connection connection) {
		this.item = item;
		if (TranscriptItem.getType(item) == null) {
			return;
		}
		if ("".equals(TranscriptItem.getType(item))) {
			this.name = Certification.findById(connection, Integer.valueOf(TranscriptItem.getRefId(item))).getLabel();
			return;
		}
		this.name = CourseSection.findById(connection, TranscriptItem.getRefId(item)).getName();
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The collector argument is not read; it only selects this package-level overload.
	 */
	TranscriptItemDisplayName(TranscriptItem item, Connection connection, TranscriptItemRowCollector marker) {
		this(item, connection);
	}
}
