package com.lorlator.util.page;

import com.lorlator.view.ViewContext;

import org.apache.ecs.html.Input;

/**
 * Writes into a page the object whose access rules the page's links list: its id and the level of
 * the listing.
 */
public final class AccessRules {

	private AccessRules() {
	}

	public static void appendListing(ViewContext context, String objectId, int level) {
		context.getPageBuffer().append(new Input(Input.HIDDEN, "accessObjectId", objectId == null ? "" : objectId))
				.append(new Input(Input.HIDDEN, "accessLevel", String.valueOf(level)));
	}
}
