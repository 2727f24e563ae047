/*
 * Keeps the city text after the last slash: "a/b/c.txt" gives "c.txt", and a value with no slash
 * is kept whole.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class FileNameExtractor implements Function<UserRecord, String> {
	@Override
	public String apply(UserRecord input) {
		return input.getCity().substring(input.getCity().lastIndexOf("/")+1);
	}
}
