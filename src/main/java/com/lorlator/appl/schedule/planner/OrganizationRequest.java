package com.lorlator.appl.schedule.planner;

import java.io.Serializable;

/**
 * The filter of the planner's search the user chose, by its name.
 */
public final class OrganizationRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	public OrganizationRequest(final String name) {
		// The name is stored as given; nothing checks it for null.
		this.name = name;
	}

	public String name() {
		return name;
	}
}
