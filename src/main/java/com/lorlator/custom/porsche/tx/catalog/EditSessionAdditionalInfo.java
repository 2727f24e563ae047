package com.lorlator.custom.porsche.tx.catalog;

/**
 * The editor of a session's additional information, as the catalog editor's menus link to it.
 */
public final class EditSessionAdditionalInfo {

	/** The start of a link to the editor; the session's parameters follow. */
	public static final String LINK_PREFIX = "EditSessionAdditionalInfo?";

	/**
	 * Only holds the link prefix; the private constructor keeps it from being instantiated.
	 */
	private EditSessionAdditionalInfo() {
	}
}
