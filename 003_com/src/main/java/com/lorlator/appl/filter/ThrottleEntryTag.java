package com.lorlator.appl.filter;

/**
 * Marker type for the package-visible ThrottleEntry constructor.
 */
class ThrottleEntryTag {
	
}
