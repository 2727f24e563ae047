/*
 * Guava predicate that accepts a Record when its token equals the given Token, using the record
 * token's equals.
 */
package com.lorlator.appl.user.export;

import com.google.common.base.Predicate;

final class NameMatchPredicate implements Predicate<Record> {
	final Token name;
	NameMatchPredicate(Token name) {
		this.name = name;
	}

	@Override
	public final boolean apply(Record item) {
		var inTo = item.getToken();
		return inTo.equals(name);
	}
}
