package com.lorlator.tx.screen.menuitem;

/**
 * The menu entry of the user's certifications and training plan.
 */
public class CertificationsTabMenuItem extends MenuItem {

	public CertificationsTabMenuItem(final ItemContext context) {
		// Opens Certifications; TrainingPlanItem links the training plan on its own.
		super(context, "certifications", "Certifications");
	}
}
