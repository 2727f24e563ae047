/*
 * Forwards to Criterion's constructors; an int key is first turned into a string with
 * String.valueOf, so key 3 is stored and looked up as "3".
 */
package com.lorlator.criteria;

/**
 * The criterion of the quantities (numbers of a kind) a search picks.
 */
public class QuantityCriterion extends Criterion {

	private static final long serialVersionUID = 1L;

	/**
	 * The key-only form keeps enabled at its field default of true, while the longer forms take it
	 * from the caller.
	 */
	public QuantityCriterion(final int key) {
		super(String.valueOf(key));
	}

	public QuantityCriterion(final String key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(key, scope, inputId, inputName, title, multiple, enabled);
	}

	public QuantityCriterion(final int key, final String scope, final String inputId, final String inputName, final String title,
			final boolean multiple, final boolean enabled) {
		super(String.valueOf(key), scope, inputId, inputName, title, multiple, enabled);
	}
}
