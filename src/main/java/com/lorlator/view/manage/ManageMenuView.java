package com.lorlator.view.manage;

import com.lorlator.menu.ManageTopMenu;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

/**
 * The manage center view of a transaction: the frame that shows the transaction's top menu, the
 * transaction's own page loading within it.
 */
public class ManageMenuView extends BasePage {

	private final ManageTopMenu topMenu;

	public ManageMenuView(final ManageTopMenu topMenu) {
		this.topMenu = topMenu;
	}

	public ManageTopMenu getTopMenu() {
		return topMenu;
	}

	@Override
	protected String getTitle(final ViewContext context) {
		return context.getBundle().getString("manageCenter");
	}

	@Override
	protected void formatBody(final ViewContext context) {
		// The body is only these two empty containers, known by their ids. topMenu is held for
		// getTopMenu and is not written here.
		context.getPageBuffer().append("<div id=\"manageTopMenu\"></div>\n<div id=\"manageContent\"></div>\n");
	}
}
