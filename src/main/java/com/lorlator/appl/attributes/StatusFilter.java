package com.lorlator.appl.attributes;

/**
 * Which match of a question's review state a filter asks for: the primary one (offered at all) or the secondary one.
 */
public class StatusFilter {

	/**
	 * The fields are public and final, so a filter is fixed once made.
	 */
	public final boolean checkPrimary;
	public final boolean checkSecondary;

	public StatusFilter(final boolean checkPrimary, final boolean checkSecondary) {
		this.checkPrimary = checkPrimary;
		this.checkSecondary = checkSecondary;
	}
}
