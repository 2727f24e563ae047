package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the reviews the user takes part in.
 */
public class ReviewItem extends MenuItem {

	public ReviewItem(final ItemContext context) {
		// Opens Review; ReviewListMenuItem opens the reviews of direct reports.
		super(context, "review", "Review");
	}
}
