/*
 * Guava predicate that matches catalog entries whose key equals an expected string and which the
 * owning schedule list does not filter out.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.Module;
import com.google.common.base.Predicate;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.user.UserAccount;

	class ScheduleEntryPredicate implements Predicate<CatalogEntry> {
		final Course filterWord;
		final String expected;
		final ScheduleList owner;

		ScheduleEntryPredicate(ScheduleList schedData, Course p, String t) {
			owner = schedData;
			filterWord = p;
			expected = t;
		}

		public boolean apply(CatalogEntry input) {
			int flag = Module.getGuardState();
			String s;
			// When the guard state is zero, a course-dependent entry's key is resolved for the
			// present user, or taken from the course's default key when there is no user. Any
			// other guard state uses the entry's own key.
			if (input.isCourseDependent()) {
				if (owner.user.isPresent()) {
					s = input.resolveKey((UserAccount) owner.user.get(), filterWord);
					if (flag == 0)
						return s.equals(expected) && !owner.isFilteredOut(input);
				}
				s = filterWord.getDefaultKey();
				if (flag != 0) {
					s = input.getKey();
				}
			} else {
				s = input.getKey();
			}
			return s.equals(expected) && !owner.isFilteredOut(input);
		}
	}
