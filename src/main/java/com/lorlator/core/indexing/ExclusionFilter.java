package com.lorlator.core.indexing;

import com.google.common.base.Predicate;
import com.lorlator.core.enrollment.EnrollmentRequest;

import java.util.Set;

/**
 * The training items whose id is among the given ones.
 */
class ExclusionFilter implements Predicate<EnrollmentRequest> {

	private final Set<String> ids;

	ExclusionFilter(RecordLoader loader, Set<String> ids) {
		this.ids = ids;
	}

	@Override
	public boolean apply(EnrollmentRequest item) {
		// A null item never matches. The id set is the one given, read as it is at each call.
		return item != null && ids.contains(item.id);
	}
}
