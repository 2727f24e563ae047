/*
 * Guava predicate that passes a course session only when PromptAwareFilter does not report it
 * waitlist-blocked.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;

import java.util.Map;

class AvailabilityFilter implements Predicate<CourseSession> {

	final Map lookup;

	final PromptAwareFilter owner;

	AvailabilityFilter(PromptAwareFilter owner, Map map) {
		this.owner = owner;
		lookup = map;
	}

	@Override
	public boolean apply(CourseSession session) {
		// A missing key gives a null context, which is passed on unchanged.
		ScheduleContext allocation = (ScheduleContext) lookup.get(session.getSessionKey());
		return !PromptAwareFilter.isWaitlistBlocked(owner, session, allocation);
	}
}
