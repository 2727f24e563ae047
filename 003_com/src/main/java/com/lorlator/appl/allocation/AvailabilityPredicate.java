/*
 * Guava predicate that keeps a course session unless PromptAwareFilter reports it waitlist-blocked
 * under the context mapped to its key.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;

import java.util.Map;

class AvailabilityPredicate implements Predicate<CourseSession> {

	final Map allocationLookup;

	final PromptAwareFilter owner;

	AvailabilityPredicate(PromptAwareFilter owner, Map map) {
		this.owner = owner;
		allocationLookup = map;
	}

	@Override
	public boolean apply(CourseSession session) {
		// An absent key yields null, which is handed on unchanged.
		ScheduleContext allocation = (ScheduleContext) allocationLookup.get(session.getSessionKey());
		return !PromptAwareFilter.isWaitlistBlocked(owner, session, allocation);
	}
}
