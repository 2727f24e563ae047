package com.lorlator.util.page;

import com.google.common.base.Function;

/** Tells whether a menu entry is active: it stands for the page shown now. */
public class ActiveFilter implements Function<MenuEntry, Boolean> {

	@Override
	public Boolean apply(final MenuEntry entry) {
		// A null entry throws NullPointerException.
		return entry.isActive();
	}
}
