package com.lorlator.appl.ar.assessment;

import com.google.common.base.Predicate;
import com.lorlator.dao.binders.LocalizedTitle;

/**
 * Picks, of an assessment's language bundles, the one holding the assessment's title.
 */
final class TitleMatcher implements Predicate<Object> {

	private final Assessment assessment;

	TitleMatcher(Assessment assessment) {
		this.assessment = assessment;
	}

	@Override
	public boolean apply(Object title) {
		// Each element must be a LocalizedTitle or the cast throws; a null assessment title throws
		// as well.
		return assessment.getTitle().equals(((LocalizedTitle) title).getTitle());
	}
}
