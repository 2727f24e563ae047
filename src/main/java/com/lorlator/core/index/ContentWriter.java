package com.lorlator.core.index;

/**
 * Writes one language content of an indexed entity into an index document.
 *
 * @param <C> the language content written
 * @param <O> the entity that owns the contents
 */
public interface ContentWriter<C, O> {

	/**
	 * The owner comes with each content, so writers need not hold it.
	 */
	void write(O owner, C content);
}
