/*
 * Maps a string array to its element at index 0; an empty array throws.
 */
package com.lorlator.appl.notification;

import com.google.common.base.Function;

final class FirstElementFunction
	implements Function<String[], String> {

	@Override
	final public String apply(String[] s) {
		return s[0];
	}

}
