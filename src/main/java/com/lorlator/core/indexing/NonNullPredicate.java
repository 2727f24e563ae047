/*
 * Keeps items that are non-null and have at least one rule in their sections.
 */
package com.lorlator.core.indexing;

import com.google.common.base.Predicate;
import com.lorlator.core.enrollment.EnrollmentRequest;

/**
 * The training items with rules.
 */
class NonNullPredicate implements Predicate<EnrollmentRequest> {

	@Override
	public boolean apply(EnrollmentRequest item) {
		return item != null && !item.sections.isEmpty();
	}
}
