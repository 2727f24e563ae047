/*
 * Guava predicate that matches an Item2 whose id equals the expected id. Only the expected id is
 * trimmed, on every call, and the match is case-sensitive.
 */
package com.lorlator.aicc.importer;

import com.google.common.base.Predicate;

final class ItemIdPredicate implements Predicate<Item2> {

	final String expectedId ;

    ItemIdPredicate(String expectedId) {
		super();
		this.expectedId = expectedId;
	}

	public boolean apply(Item2 item) {
		return item.id.equals(expectedId.trim());
	}

}
