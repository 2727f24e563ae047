/*
 * Holds the last accepted time for one throttled key. Construction requires the tag type so that
 * only code with access to ThrottleEntryTag creates entries.
 */
package com.lorlator.appl.filter;

final class ThrottleEntry {
	public long lastSent;

	private ThrottleEntry() {
	}

	ThrottleEntry(ThrottleEntryTag tag) {
		this();
	}
}
