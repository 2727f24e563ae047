package com.lorlator.custom.wizard.navigation;

import com.lorlator.view.ViewContext;

/**
 * The step navigation of a page shown as a wizard (the self-registration form in wizard mode): the
 * page writes the block the navigation is drawn into before its steps.
 */
public final class PageNavigation {

	private PageNavigation() {
	}

	/** Writes the navigation block of the wizard into the page. */
	public static void prepare(final ViewContext ctx) {
		// The block is left empty for the navigation to be drawn into. Each call appends another
		// block with the same id.
		ctx.getPageBuffer().append("<div id=\"pageNavigation\" class=\"wizardNavigation\"></div>");
	}
}
