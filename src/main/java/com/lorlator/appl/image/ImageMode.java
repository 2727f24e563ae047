package com.lorlator.appl.image;

/**
 * How a course's image shows: its own image, the default image, or none.
 */
public enum ImageMode {
	/**
	 * Only names identify each mode; no stored value is defined here.
	 */
	SHOW,
	DEFAULT,
	DO_NOT_SHOW
}
