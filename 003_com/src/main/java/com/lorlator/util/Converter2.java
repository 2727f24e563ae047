package com.lorlator.util;

import com.lorlator.net.Content;

/**
 * Converts objects into Content.
 */
public interface Converter2 {
	/**
	 * Converts the given object to a Content object.
	 */
	Content convert(Object object);
}
