package com.lorlator.view.util;

import com.lorlator.view.ViewContext;

/** Whether the action items of a page are on: the site's actions feature is switched on. */
public class ActionState {

	private final boolean active;
	/** Whether the links of the page open their target directly, without the page's click handler (a preview or inline page). */
	private boolean directLink;
	/** Whether the linked pages show all their items. */
	private boolean showAll;

	public ActionState(final ViewContext context) {
		// The setting is read once here; later changes to it do not reach an existing state.
		this.active = context.getContextManager().getSettings().actionsFeature.isEnabled();
	}

	/** @param directLink whether the links open their target directly */
	public ActionState(final boolean directLink, final ViewContext context) {
		// Delegating first makes both constructors read active the same way.
		this(context);
		this.directLink = directLink;
	}

	public boolean isDirectLink() {
		return directLink;
	}

	public void setShowAll(final boolean showAll) {
		this.showAll = showAll;
	}

	/** The state as a parameter of a link: whether the linked page shows all its items. */
	public com.lorlator.net.NameValuePair toParameter() {
		// The parameter is always sent, as "true" or "false"; it stays false until setShowAll is
		// called.
		return new com.lorlator.net.NameValuePair("showAll", Boolean.toString(showAll));
	}

	public boolean isActive() {
		return active;
	}
}
