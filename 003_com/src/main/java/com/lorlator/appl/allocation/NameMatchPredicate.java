/*
 * A Guava predicate that keeps course items whose label equals the given name and that the owning
 * filter does not exclude.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.user.User;

class NameMatchPredicate implements Predicate<CourseItem> {
	final Enrollment user;
	final String name;
	final AbstractItemFilter filter;

	NameMatchPredicate(AbstractItemFilter filter, Enrollment user,
			String name) {
		this.filter = filter;
		this.user = user;
		this.name = name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean apply(CourseItem item) {
		String label;
		// The label is chosen as follows. For a localized item with a filter user present, the
		// localized label is compared and returned at once unless Module.getDefaultLevel() is 0.
		// Otherwise the label is the enrollment's name, or the item's name when that level is 0.
		// Items without a localized name use getName. The comparison is case-sensitive.
		int fc = Module.getDefaultLevel();

		if (item.hasLocalizedName()) {
			if (filter.user.isPresent()) {
				label = item.getLocalizedName((User) filter.user.get(), user);
				if (fc != 0)
					return label.equals(name) && !filter.isExcluded(item);
			}
			label = user.getName();
			if (fc == 0)
				label = item.getName();
		} else {
			label = item.getName();
		}

		return label.equals(name) && !filter.isExcluded(item);
	}
}
