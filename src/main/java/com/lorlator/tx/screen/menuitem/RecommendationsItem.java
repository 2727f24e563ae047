package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the recommendations made to the user.
 */
public class RecommendationsItem extends MenuItem {

	public RecommendationsItem(final ItemContext context) {
		// ExtraItem opens the same transaction under the same label.
		super(context, "recommendations", "Recommendations");
	}
}
