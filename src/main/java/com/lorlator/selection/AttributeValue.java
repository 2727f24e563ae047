package com.lorlator.selection;

/**
 * A value a user holds for one of the attributes rules select users by (an application, a
 * competency, a group), known by its id.
 */
public class AttributeValue {

	private final String id;

	public AttributeValue(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
