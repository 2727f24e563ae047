package com.lorlator.tx.screen.menuitem;

import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;

/**
 * The menu entry of the knowledge center, for users with access to it.
 */
public class FeatureItem extends MenuItem {

	public FeatureItem(final ItemContext context) {
		super(context, "knowledgeCenter", "KnowledgeCenter");
	}

	/** Whether the user may open the knowledge center the entry leads to. */
	public static boolean isVisible(final AccessRights accessRights) {
		// Uses hasPermission, as TopFeatureItem does, where most entries use hasAccess. A null
		// argument throws.
		return accessRights.hasPermission(AccessRight.KNOWLEDGE_CENTER);
	}
}
