package com.lorlator.enrollment;

/**
 * A step of the enrollment wizard as its page lists it: the bundle key of its title and the form it posts.
 */
public class WizardItem {

	private final String titleKey;
	private final String formName;

	public WizardItem(final String titleKey, final String formName) {
		// Kept as given; the step is found again by this title key and form name.
		this.titleKey = titleKey;
		this.formName = formName;
	}

	public String getTitleKey() {
		return titleKey;
	}

	public String getFormName() {
		return formName;
	}
}
