package com.lorlator.api.rest.course.dto;

/**
 * The language bundle a training record is enrolled in: its id and its name.
 */
public class LangBundle {

	/**
	 * Fixed at construction; either value may be null.
	 */
	private final String id;
	private final String name;

	public LangBundle(String id, String name) {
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
