package com.lorlator.tx.screen;

import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.MenuItem;

/**
 * The communicate entry of the tab menu, opening the page of its index: 0 mail, 1 message board,
 * 2 the communicate index, 3 mass email, 4 know your colleagues.
 */
class CommunicateMenuItem extends MenuItem {

	private static final String[] TRANSACTIONS = { "Mail", "MessageBoard", "Communicate", "MassEmail", "KnowYourColleagues" };

	CommunicateMenuItem(final ItemContext context, final int index) {
		// An index below 0 or above 4 throws ArrayIndexOutOfBoundsException before the item is
		// built.
		super(context, "communicate", TRANSACTIONS[index]);
	}
}
