package com.lorlator.appl;

import java.io.Serializable;

/** The scope a catalog course is offered in: its id and name. */
public class CourseScope implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;

	public CourseScope(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
