package com.lorlator.appl.quiz;

/**
 * A name with the count read beside it (an empty name and zero where the query found none).
 */
public class NameCount {

	private final String name;
	private final int count;

	/**
	 * Both values are fixed when the object is built.
	 */
	public NameCount(final String name, final int count) {
		this.name = name;
		this.count = count;
	}
}
