package com.lorlator.appl.user;

/**
 * What a link in a report leads to; its code goes into the link.
 */
public enum LinkType {
	COURSE,
	SESSION_TRANSFER;

	public String getCode() {
		// The code is the constant's name, so renaming a constant changes the links.
		return name();
	}
}
