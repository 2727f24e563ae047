/*
 * Guava predicate true only for PeriodItem instances whose phase is flagged active; any other
 * Allocation, null included, gives false.
 */
package com.lorlator.view.catalog.period;

import com.google.common.base.Predicate;
import com.lorlator.appl.resource.allocation.Allocation;

final class PeriodItemFilter implements Predicate<Allocation> {
	@Override
	public boolean apply(final Allocation t) {
		if (t instanceof PeriodItem) {
			final PeriodItem periodItem = (PeriodItem) t;
			if (periodItem.getPhase().active)
				return true;
		}
		return false;
	}
}
