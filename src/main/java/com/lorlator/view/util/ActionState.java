package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

/** Whether the action items of a page are on: the site's actions feature is switched on. */
public class ActionState {

	private final boolean active;

	public ActionState(final ViewContext context) {
		this.active = context.getContextManager().getSettings().actionsFeature.isEnabled();
	}

	public boolean isActive() {
		return active;
	}
}
