package com.lorlator.appl.transcript;

import com.lorlator.appl.catalog.model2.OrderDetail;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;

/**
 * Builds the entry map of a course entry: the user's records that stand for it (those naming its
 * code), by record key.
 */
public class EntryMapBuilder {

	private final Transcript entry;
	private final TranscriptIndex transcripts;

	public EntryMapBuilder(Transcript entry, TranscriptIndex transcripts, Collection<OrderDetail> courses, ContextManager context,
			Connection connection, String userKey) {
		this.entry = entry;
		this.transcripts = transcripts;
	}

	public EntryMap build() {
		EntryMap map = new EntryMap();
		// Records keep the order the index lists them in. A record whose key repeats replaces the
		// earlier one in place.
		for (TranscriptRecord record : transcripts.listRecordsFor(entry.getCode())) {
			map.put(record.getKey(), record);
		}
		return map;
	}
}
