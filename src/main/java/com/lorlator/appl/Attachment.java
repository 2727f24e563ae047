package com.lorlator.appl;

import java.io.Serializable;

/**
 * A reference to an item attached to a course record (its owner, grading scale, policy or
 * deadline), held by the item's id.
 */
public final class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private Attachment(String id) {
		this.id = id;
	}

	public static Attachment of(String id) {
		return new Attachment(id);
	}

	public String getID() {
		return id;
	}

	/** The deadline of an item whose deadline is not enforced. */
	public static final Attachment DO_NOT_ENFORCE_DEADLINE = new Attachment(null);
}
