package com.lorlator.appl.af.resource;

/**
 * The kind of a resource; a resource of no particular kind is of the other type.
 */
public enum ResourceType {
	/**
	 * This is the only constant, so code that switches on the type has just this one case.
	 */
	OTHER_RESOURCE_TYPE
}
