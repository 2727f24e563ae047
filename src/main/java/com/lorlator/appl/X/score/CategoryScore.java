package com.lorlator.appl.X.score;

/**
 * The score of one category of a gradebook.
 */
public class CategoryScore {

	final Number score;
	final Category category;
	final Gradebook owner;

	/**
	 * Package-private, so only this package creates scores; it reads the fields directly.
	 */
	CategoryScore(Gradebook owner, Category category, Number score) {
		this.owner = owner;
		this.category = category;
		this.score = score;
	}

	public Category getCategory() {
		return this.category;
	}
}
