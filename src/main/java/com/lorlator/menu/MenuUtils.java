package com.lorlator.menu;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.screen.Navigation;

import java.util.function.Predicate;

/**
 * Helpers of the configured menus.
 */
public final class MenuUtils
{
	private MenuUtils()
	{
	}

	/**
	 * Lets through the menu items the session's user may see: those that need no access right,
	 * and those whose right the user's role grants.
	 */
	public static Predicate<Navigation.Item> userAccessControlPredicate(final UserSession session,
		final ContextManager contextManager)
	{
		// An access right of 0 means the item needs none. The session's rights are read at each
		// test, not when the predicate is built.
		return item -> item.getAccessRight() == 0
			|| session.getAccessRights().hasAccess(AccessRight.fromId(item.getAccessRight()));
	}
}
