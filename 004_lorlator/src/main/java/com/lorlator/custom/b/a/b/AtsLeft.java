/*
 * Builds the left frame of the career area: two menu lists, filtered by the session's access
 * rights, are passed with the user session into a CareerLeftView set on the context. The main menu
 * adds items in a fixed order, each only when its permission is held. The side menu adds
 * preferences on permission and then always a divider, about, help and custom help. A static
 * DisplayRow array shared through setViews/getViews decides whether DisplayRow.check runs with the
 * label.
 */
package com.lorlator.custom.b.a.b;

import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.security.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.custom.ats.career.menu.item.CatalogSearchItem;
import com.lorlator.custom.ats.career.menu.item.CustomHelpItem;
import com.lorlator.custom.ats.career.menu.item.PreferencesItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.TextSide;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemFilter;
import com.lorlator.tx.screen.menuitem.ItemContext;
import com.lorlator.tx.screen.menuitem.ReviewItem;
import com.lorlator.tx.screen.menuitem.DividerMenuItem;
import com.lorlator.tx.screen.menuitem.HelpItem;
import com.lorlator.tx.screen.menuitem.AboutItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.ManageItem;
import com.lorlator.view.DisplayRow;
import com.lorlator.view.frame.CareerLeftView;

import java.util.ArrayList;
import java.util.List;

/**
 * AtsLeft Transaction
 */
public final class AtsLeft implements Transaction {
	private static DisplayRow[] views = null;
	private static final String label;

	static {
		// The label is computed once at class load by XORing each character with a rotating key
		// entry and then a fixed key, and the result is interned.
		int key = 229;
		char[] data = "".toCharArray();
		char[] keys = { (char) 245, 37, 88, 45, 253, 221, 95 };
		for (int i = 0; i < data.length; i++) {
			data[i] ^= keys[i % keys.length];
			data[i] ^= key;
		}
		label = new String(data).intern();
	}

	@Override
	public void execute(final TransactionContext context) {
		final AccessRights access = context.getUserSession().getAccessRights();
		// Views are read before the view is built, so the check below uses the value held at
		// entry.
		final DisplayRow[] viewsCopy = getViews();
		context.setView(new CareerLeftView(buildMainMenu(access,
				context.assignmentOrNull()), buildSideMenu(access),
				context.getUserSession()));
		if (viewsCopy != null)
			DisplayRow.check(AtsLeft.label);

	}

	private static final Iterable<MenuItem> buildMainMenu(
			final AccessRights access, final User user) {

		final List<MenuItem> items = new ArrayList<MenuItem>();
		if (access.hasAccess(MenuPermission.HOME_MENU))
			items.add(new HomeMenuItem(new ItemContext()));
		if (access.hasAccess(MenuPermission.CATALOG_SEARCH))
			items.add(new CatalogSearchItem(new ItemContext()));
		if (access.hasAccess(MenuPermission.REVIEW_MENU))
			items.add(new ReviewItem(new ItemContext()));
		// TextSide appends into this same list, placing communicate items between review and the
		// instructor filter.
		if (access.hasAccess(MenuPermission.COMMUNICATE_MENU))
			TextSide.addCommunicateItems(access, items);
		if (access.hasAccess(MenuPermission.INSTRUCTOR))
			items.add(new MenuItemFilter(new ItemContext()));
		if (access.hasAccess(MenuPermission.MANAGE_MENU))
			items.add(new ManageItem(new ItemContext()));
		return items;
	}

	private static final Iterable<MenuItem> buildSideMenu(
			final AccessRights access) {
		final List<MenuItem> items = new ArrayList<MenuItem>();
		if (access.hasAccess(MenuPermission.PREFERENCES_MENU))
			items.add(new PreferencesItem(new ItemContext()));
		// Entries from here on are unconditional, so the side menu always holds at least four
		// items.
		items.add(new DividerMenuItem());
		items.add(new AboutItem(new ItemContext()));
		items.add(new HelpItem(new ItemContext()));
		items.add(new CustomHelpItem(new ItemContext()));
		return items;
	}

	public static void setViews(DisplayRow[] disps) {
		views = disps;
	}

	public static DisplayRow[] getViews() {
		return views;
	}
}
