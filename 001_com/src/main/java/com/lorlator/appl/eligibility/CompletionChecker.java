/*
 * Decides whether an enrollment record counts as complete. A group is judged only through its
 * children. A placeholder or a home-page record is accepted outright. Any other record must be
 * passed or in progress.
 */
package com.lorlator.appl.eligibility;

import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.progress.eligibility.ProgressState;
import com.lorlator.dao.records.EnrollmentRecord;

/**
 * Accepts a record when it, or each of its children, is passed or in
 * progress.
 */
public class CompletionChecker implements RecordCriterion {

	@Override
	public boolean matches(EnrollmentRecord record, ProgressState state) {
		int[] guard = TimestampResolver.getGuard();
		if (record.isGroup()) {
			// Group records are expected never to be passed or in progress themselves, so only
			// their children decide.
			assert !record.isPassed();
			assert !record.isInProgress();
			for (EnrollmentRecord rec : record.getChildren()) {
				// While the guard is set, home-page children are skipped and do not count against
				// the group.
				if (rec.getEnrollment().getNavPage() == NavPage.homePage
					&& guard != null)  {
					continue;
				}
				if (!rec.isPassed() && !rec.isInProgress()) {
					return false;
				}
				// With a null guard, only the first child that is not skipped is examined.
				if (guard == null)  {
					break;
				}
			}
			return true;
		}
		if (record.isPlaceholder()) {
			return true;
		}
		if (record.getEnrollment().getNavPage() == NavPage.homePage) {
		   return true;
		}
		return record.isPassed() || record.isInProgress();
	}

}
