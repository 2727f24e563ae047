package com.lorlator.appl.course;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The scope of a transcript entry in a learner's course tree: open, closed, or pinned (kept in the
 * tree whatever its links).
 */
public enum ItemScope {
	OPEN,
	CLOSED,
	PINNED;

	/** The scopes the tree's listings take (all entries; pinned ones are kept even when unlinked). */
	public static final Set<ItemScope> PINNED_ONLY = Collections.unmodifiableSet(EnumSet.allOf(ItemScope.class));

	public boolean isPinned() {
		return this == PINNED;
	}

	/** The scope of an entry from its stored closure status. */
	public static ItemScope of(final EntryFilter closureStatus) {
		if (closureStatus == EntryFilter.PINNED_ONLY) {
			return PINNED;
		}
		// Null and ALL_OPENED both give OPEN.
		return closureStatus == EntryFilter.CLOSED ? CLOSED : OPEN;
	}
}
