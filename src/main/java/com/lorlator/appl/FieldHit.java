package com.lorlator.appl;

/**
 * One "name:term" clause of a search query: the index field the name stands for, the term searched
 * in it, and the field name as the query wrote it.
 *
 * @param <F> the index field type
 */
public class FieldHit<F> {

	public final F field;

	public final String term;

	public final String fieldName;

	/**
	 * The three values are stored as given; none is checked for null.
	 */
	public FieldHit(final F field, final String term, final String fieldName) {
		this.field = field;
		this.term = term;
		this.fieldName = fieldName;
	}
}
