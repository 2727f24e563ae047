package com.lorlator.criteria;

/**
 * The criterion of the user a report or form is about, shown on the pages it is set for.
 */
public class Report extends Criterion {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the key is set; every other field keeps its default.
	 */
	public Report(final String key) {
		super(key);
	}
}
