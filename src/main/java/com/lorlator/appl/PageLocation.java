package com.lorlator.appl;

/**
 * Where a page is shown.
 */
public enum PageLocation {
	/** In a window of its own, from edge to edge. */
	EDGE
}
