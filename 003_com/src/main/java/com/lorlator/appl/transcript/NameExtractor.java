/*
 * Maps a keyed bean to its name field, for use in Guava transforms.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class NameExtractor implements Function<KeyedBean, String> {
	@Override
	public String apply (KeyedBean user) {
		return user.name;
	}
}
