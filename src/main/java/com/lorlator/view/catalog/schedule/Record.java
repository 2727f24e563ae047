package com.lorlator.view.catalog.schedule;

import com.lorlator.appl.user.name.UserName;

import java.util.Comparator;

/**
 * Orders the instructors of a session schedule page by name, in the name order of the reader's locale.
 */
class Record implements Comparator<InstructorAllocation> {

	private final Comparator<UserName> nameOrder;

	Record(final SessionSchedulePage page, final Comparator<UserName> nameOrder) {
		this.nameOrder = nameOrder;
	}

	/** The order of the instructors of another schedule page (a copy of the session schedule page). */
	Record(final com.lorlator.view.BasePage page, final Comparator<UserName> nameOrder) {
		this.nameOrder = nameOrder;
	}

	@Override
	public int compare(final InstructorAllocation a, final InstructorAllocation b) {
		// Instructors with equal names compare as equal, so a stable sort such as List.sort keeps
		// them in their given order.
		return nameOrder.compare(a.getName(), b.getName());
	}
}
