package com.lorlator.appl.transcript;

/**
 * Where an enrollment or a training record came from.
 */
public enum SessionOrigin
{
	/**
	 * Reordering the constants changes their ordinal() values and compareTo order.
	 */
	SELF,
	ENROLLMENT_WIZARD,
	CATALOG_EDITOR,
	REVIEW,
	DATA_LOADER,
	API,
	SYSTEM
}
