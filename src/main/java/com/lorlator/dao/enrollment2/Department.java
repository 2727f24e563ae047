package com.lorlator.dao.enrollment2;

/**
 * Where an item stands in an enrollment's tree: the top-level course, a submodule under it, or a
 * substitute taking a submodule's place.
 */
public enum Department {
	TOP_LEVEL,
	SUBMODULE,
	SUBSTITUTE;

	/** The code of the position, as it goes into an enrollment's key. */
	public String getCode() {
		// The code is the constant's name, so renaming a constant changes the keys built from it.
		return name();
	}
}
