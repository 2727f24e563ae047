package com.lorlator.core;

/**
 * The scope the application's records are kept under: the instance of the application, known by
 * its id.
 */
public final class ContextScope {

	/**
	 * Kept as given; a null or empty id is not rejected here.
	 */
	private final String id;

	public ContextScope(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
