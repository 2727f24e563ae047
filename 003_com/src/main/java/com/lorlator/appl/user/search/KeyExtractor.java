package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class KeyExtractor implements Function<User2, String> {
	@Override
	public String apply(User2 input) {
		return input.getKey();
	}
}
