package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's performance appraisal.
 */
public class AppraisalMenuItem extends MenuItem {

	public AppraisalMenuItem(final ItemContext context) {
		// Has no availability test of its own, unlike entries such as CohortMenuItem.
		super(context, "appraisal", "Appraisal");
	}
}
