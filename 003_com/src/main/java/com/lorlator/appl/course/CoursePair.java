package com.lorlator.appl.course;

public class CoursePair {

	public CoursePair(Course2 first, Course2 second) {
		super();
		this.first = first;
		this.second = second;
	}

	/**
	 * first is fixed at construction while second can be replaced, so only second is mutable.
	 */
	private final Course2 first;
	private Course2 second;

	public final Course2 getFirst() {
		return this.first;
	}

	public final Course2 getSecond() {
		return this.second;
	}

	/** Replaces the second course; a null argument leaves it unchanged. */
	public final void setSecond(Course2 second) {
		// Ignoring null means second can become null only through the constructor.
		if (second != null) {
			this.second = second;
		}
	}

}
