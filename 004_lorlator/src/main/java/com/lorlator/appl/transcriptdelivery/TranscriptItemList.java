/*
 * Wraps a transcript section together with its items, which are either loaded by the section's
 * key, optionally followed by loading each item's details on the same connection, or taken from a
 * list the caller supplies.
 */
package com.lorlator.appl.transcriptdelivery;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

public final class TranscriptItemList {
	final TranscriptSection section;
	private final List<TranscriptItem> items;

	private TranscriptItemList(TranscriptSection section, Connection connection, boolean loadDetails) {
		this.section = section;
		this.items = Collections.unmodifiableList(TranscriptItem.findAll(connection, TranscriptSection.getKey(section)));
		
		if (!loadDetails) {
			return;
		}
		// Details are loaded one item at a time on the constructor's connection, in list order.
		for (int i = 0; i < this.items.size(); ++i) {
			items.get(i).loadDetails(connection);
		}
	}

	private TranscriptItemList(TranscriptSection section, List<TranscriptItem> items) {
		this.section = section;
		this.items = items;
	}

	public List<TranscriptItem> getItems() {
		// Each call returns a fresh unmodifiable view, so callers cannot change the items even
		// when the list came from the caller-supplied constructor.
		return Collections.unmodifiableList(items);
	}

	/**
	 * The marker is not read; it only lets package code reach the private constructors.
	 */
	TranscriptItemList(TranscriptSection section, Connection connection, boolean loadDetails,
			TranscriptItemListMarker marker) {
		this(section, connection, loadDetails);
	}

	TranscriptItemList(TranscriptSection section, List<TranscriptItem> items, TranscriptItemListMarker marker) {
		this(section, items);
	}
}
