package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the recommendations made to the user.
 */
public class ExtraItem extends MenuItem {

	public ExtraItem(final ItemContext context) {
		// Same label and transaction as RecommendationsItem, opening the same page.
		super(context, "recommendations", "Recommendations");
	}
}
