package com.lorlator.util.page;

/**
 * A menu link a page adds itself: the transaction it opens with its parameters, its label, and
 * whether it is the one selected now.
 */
public class MenuLink extends MenuEntry {

	public MenuLink(final String txCode, final String parameters, final String label, final boolean selected) {
		// Unlike MenuEntry's public constructor, this one can mark the link active.
		super(txCode, parameters, label, selected);
	}
}
