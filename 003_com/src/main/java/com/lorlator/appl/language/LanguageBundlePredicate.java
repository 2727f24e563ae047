/*
 * Predicate that accepts a cell only when no bundle stored under the cell's key matches it, which
 * narrows cells down to those not yet present. A key with no bundles always passes, since the
 * multimap returns an empty collection for it.
 */
package com.lorlator.appl.language;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Multimap;
import com.lorlator.dao.binding.Cell2;

class LanguageBundlePredicate implements Predicate<Cell2> {
	final Multimap bundlesByKey;
	final AbstractLanguageManager owner;

	LanguageBundlePredicate(AbstractLanguageManager owner, Multimap bundlesByKey) {
		this.owner = owner;
		this.bundlesByKey = bundlesByKey;
	}

	@Override
	public boolean apply(Cell2 cell) {
		Iterable bundles = bundlesByKey.get(cell.getKey());
		Predicate predicate = Cell2.matching(cell);
		return !FluentIterable.from(bundles).anyMatch(predicate);
	}
}
