package com.lorlator.selection;

/**
 * A value a user holds for one of the attributes rules select users by (an application, a
 * competency, a group), known by its id.
 */
public class AttributeValue {

	private final String id;

	/**
	 * Only the competency constructor sets this. The constructor taking just an id leaves it null.
	 */
	private GrantEntry record;

	public AttributeValue(String id) {
		this.id = id;
	}

	/** The value of a competency, with the grant that records it. */
	public AttributeValue(String id, GrantEntry record) {
		this.id = id;
		this.record = record;
	}

	/** The grant that records the value; null where none is known. */
	public GrantEntry getRecord() {
		return record;
	}

	public String getId() {
		return id;
	}
}
