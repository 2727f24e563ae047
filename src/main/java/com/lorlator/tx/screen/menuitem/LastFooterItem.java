package com.lorlator.tx.screen.menuitem;

/**
 * The last entry of a menu's footer: the page about the site.
 */
public class LastFooterItem extends MenuItem {

	public LastFooterItem(final ItemContext context) {
		// Opens About under the about label, the same as AboutItem.
		super(context, "about", "About");
	}
}
