package com.lorlator.util.page;

import com.google.common.base.Predicate;

/** Keeps the menu entries that can be followed. */
public class EnabledFilter implements Predicate<MenuEntry> {

	@Override
	public boolean apply(final MenuEntry entry) {
		// True only where the entry names a transaction; see MenuEntry.isEnabled.
		return entry.isEnabled();
	}
}
