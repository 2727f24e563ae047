package com.lorlator.core.index;

/**
 * A field of a search index document, whose value is read back into results of type R.
 *
 * @param <R> the result the field's value is read into
 */
public interface FieldDef<R> {

	/** The name the field is stored under (the start of the name, for fields kept per language or key). */
	String getName();
}
