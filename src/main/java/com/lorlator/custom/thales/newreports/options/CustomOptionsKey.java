package com.lorlator.custom.thales.newreports.options;

/**
 * The options of the Thales reports beyond the common report options; each is the name of its
 * request parameter.
 */
public enum CustomOptionsKey {
	/**
	 * Each constant's name is the request parameter name, so renaming a constant changes the
	 * parameter that is read.
	 */
	INTERVIEW_DATE,
	CUSTOM_SELECTION
}
