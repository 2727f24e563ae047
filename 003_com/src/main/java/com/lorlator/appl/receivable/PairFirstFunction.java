/*
 * Guava function that extracts the account from an account and string-list pair, for example to
 * turn filtered pairs back into accounts.
 */
package com.lorlator.appl.receivable;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

import java.util.List;

class PairFirstFunction implements Function<Pair<Account2, List<String>>, Account2> {
	final AssignmentService owner;

	PairFirstFunction(AssignmentService owner) {
		this.owner = owner;
	}

	public Account2 apply(final Pair<Account2, List<String>> f) {
		return f.first;
	}
}
