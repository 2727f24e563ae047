/*
 * Builds a menu view for a transaction: execute reads the session's access rights, builds a main
 * list and an extra list of menu items from them, and sets a MenuView on the context. The static
 * initializer computes failureMessage once when the class loads. execute shows that message as an
 * error only when the shared strings array is null.
 */
package com.lorlator.custom.b.a.b;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.custom.ats.screen.menu.items.CatalogSearchItem;
import com.lorlator.custom.ats.screen.menu.items.HelpItem;
import com.lorlator.custom.ats.screen.menu.items.PreferencesItem;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.screen.TextSide;
import com.lorlator.tx.screen.menuitem.AdminMenuItem;
import com.lorlator.tx.screen.menuitem.HelpMenuItem;
import com.lorlator.tx.screen.menuitem.HomeMenuItem;
import com.lorlator.tx.screen.menuitem.InstructorMenuItem;
import com.lorlator.tx.screen.menuitem.LogoutMenuItem;
import com.lorlator.tx.screen.menuitem.MenuItem;
import com.lorlator.tx.screen.menuitem.MenuItemContext;
import com.lorlator.tx.screen.menuitem.ReviewMenuItem;
import com.lorlator.tx.screen.menuitem.SeparatorMenuItem;
import com.lorlator.view.ViewContext;
import com.lorlator.view.menu.MenuView;

import java.util.ArrayList;
import java.util.List;

public final class AtsLeft implements Transaction {

	private static final String failureMessage;
	/**
	 * Shared by every caller through the static accessors. It starts as a two-element array of
	 * nulls, so it is null only after setStrings(null).
	 */
	private static String[] strings;

	static {
		setStrings(new String[2]);
		// Decode the message text: each char is XORed with 147 and a key rotating over seven values
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Remainder 6 has no case of its own and takes the default. Case 0 still matches even
			// though it is written after default.
			switch (index % 7) {
				case 1:
					key = 206;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 87;
					break;
				case 4:
					key = 14;
					break;
				case 5:
					key = 240;
					break;
				default:
					key = 208;
					break;
				case 0:
					key = 181;
			}

			chars[index] = (char) (chars[index] ^ (147 ^ key));
		}

		// Interning makes equal message text share one String instance.
		failureMessage = (new String(chars)).intern();
	}

	public static void setStrings(String[] values) {
		strings = values;
	}

	public static String[] getStrings() {
		return strings;
	}

	@Override
	public final void execute(TransactionContext transactionContext) {
		// The array is read before the view is built, so a setStrings call made during menu
		// construction does not change whether the error is shown.
		String[] currentStrings = getStrings();
		AccessRights accessRights = transactionContext.getUserSession().getAccessRights();

		String[] checkedStrings = currentStrings;
		transactionContext.setView(new MenuView(buildMainMenu(accessRights, transactionContext.assignmentOrNull()),
				buildExtraMenu(accessRights), transactionContext.getUserSession()));
		// A null array does not stop the menu view from being set; the error is shown after the
		// view is already in place.
		if(checkedStrings == null) {
			ViewContext.showError(failureMessage);
		}
	}

	/**
	 * Items are added in the order of the checks, so the menu order is fixed. A missing right only
	 * leaves its item out, and the list is empty when none of the rights are held.
	 */
	private static final Iterable<MenuItem> buildMainMenu(AccessRights accessRights, UserAssignment assignment) {
		List<MenuItem> iterable = new ArrayList<MenuItem>();
		if (accessRights.hasRight(AccessRight.HOME_MENU)) {
			iterable.add(new HomeMenuItem(new MenuItemContext()));
		}

		if (accessRights.hasRight(AccessRight.CATALOG_SEARCH)) {
			iterable.add(new CatalogSearchItem(new MenuItemContext()));
		}

		if (accessRights.hasRight(AccessRight.REVIEW_MENU)) {
			iterable.add(new ReviewMenuItem(new MenuItemContext()));
		}

		if (accessRights.hasRight(AccessRight.COMMUNICATE_MENU)) {
			// TextSide appends the communicate items into this same list, so they land after
			// review and before instructor.
			TextSide.addCommunicateMenuItems(accessRights, iterable);
		}

		if (accessRights.hasRight(AccessRight.INSTRUCTOR)) {
			iterable.add(new InstructorMenuItem(new MenuItemContext()));
		}

		if (accessRights.hasRight(AccessRight.MANAGE_MENU)) {
			iterable.add(new AdminMenuItem(new MenuItemContext()));
		}

		return iterable;
	}

	/**
	 * Only the preferences item depends on a right. The separator and the three items after it are
	 * always appended, so the list holds four or five items.
	 */
	private static final Iterable<MenuItem> buildExtraMenu(AccessRights accessRights) {
		List<MenuItem> iterable = new ArrayList<MenuItem>();
		if (accessRights.hasRight(AccessRight.PREFERENCES_MENU)) {
			iterable.add(new PreferencesItem(new MenuItemContext()));
		}

		iterable.add(new SeparatorMenuItem());
		iterable.add(new HelpMenuItem(new MenuItemContext()));
		iterable.add(new LogoutMenuItem(new MenuItemContext()));
		iterable.add(new HelpItem(new MenuItemContext()));
		return iterable;
	}
}
