package com.lorlator.core;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * The fields a search is restricted to look in; no entries means no restriction.
 */
public class AccessRestrictions {

	private final List<String> entries;

	public AccessRestrictions(final Collection<String> entries) {
		// Null stays null, which means unrestricted. Otherwise the entries are held as an
		// immutable copy, so later changes to the caller's collection don't show. Guava rejects
		// null entries.
		this.entries = entries == null ? null : ImmutableList.copyOf(entries);
	}

	/** The names of the fields searched; null when the search is not restricted. */
	public List<String> getEntries() {
		return entries;
	}
}
