package com.lorlator.resource;

import java.io.IOException;

/**
 * <p>
 * Supplier is a construction pattern used to avoid creation of non-used resources.
 * </p>
 * 
 * @param <T>
 *            the content type.
 */
@Deprecated
public interface Supplier2<T> {

	/**
	 * <p>Creates and return entities of type <code>T</code>.</p>
	 * @return the entity.
	 * @throws IOException
	 */
	T get() throws IOException;
}
