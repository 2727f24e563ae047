package com.lorlator.tx.personal;

import java.util.Collections;
import java.util.Set;

/**
 * The viewing constraints of a user's personal information: the names of the details others may see.
 */
public class PersonalInfo {

	private final Set<String> viewableFields;

	public PersonalInfo(final Set<String> viewableFields) {
		// A read-only view: callers can't change it, but later changes to the given set show
		// through it.
		this.viewableFields = Collections.unmodifiableSet(viewableFields);
	}

	public Set<String> getViewableFields() {
		return viewableFields;
	}
}
