package com.lorlator.tx.question;

import com.google.common.base.Predicate;
import com.lorlator.tx.test.manage.ParticipantRow;

import java.util.Set;

/**
 * Keeps the items of a pool whose entry is not among those being removed.
 */
final class PendingFilter implements Predicate<ParticipantRow> {

	private final SetPoolDefaults owner;
	private final Set<String> removedCodes;

	PendingFilter(final SetPoolDefaults owner, final Set<String> removedCodes) {
		this.owner = owner;
		this.removedCodes = removedCodes;
	}

	@Override
	public boolean apply(final ParticipantRow row) {
		// A row is kept unless its code is one of the removed codes; the owner plays no part.
		return !removedCodes.contains(row.getCode());
	}
}
