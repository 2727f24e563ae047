package com.lorlator.screen;

/**
 * The level of a heading element of a page, h1 to h6.
 */
public enum HeadingLevel {
	H1, H2, H3, H4, H5, H6;

	/** The tag name of the heading. */
	public String getTagName() {
		// The tag is the constant's name in lower case; for example, H3 gives "h3".
		return name().toLowerCase();
	}
}
