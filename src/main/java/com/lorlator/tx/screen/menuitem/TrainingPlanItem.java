package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's training plan.
 */
public class TrainingPlanItem extends MenuItem {

	public TrainingPlanItem(final ItemContext context) {
		// Its own entry; CertificationsTabMenuItem opens Certifications instead.
		super(context, "trainingPlan", "TrainingPlan");
	}
}
