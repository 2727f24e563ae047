package com.lorlator.catalog;

/**
 * The editor of the enrollment restrictions of a course or session, as the catalog editor's menus
 * link to it.
 */
public final class EditEnrollmentRestriction {

	/** The start of a link to the editor; the parameters of the restricted object follow. */
	public static final String LINK_PREFIX = "EditEnrollmentRestriction?";

	/**
	 * No instances: the class only holds the link prefix.
	 */
	private EditEnrollmentRestriction() {
	}
}
