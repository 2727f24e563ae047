/*
 * Filters users down to those served by one calendar service: a user matches when the entry's key
 * equals the user's calendar service name, or both are blank, and the user also has a non-blank
 * mailbox.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Predicate;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.util.Validate;

import java.util.Map;

class MatchingUserPredicate implements Predicate<UserProfile> {

	final Map.Entry entry;
	final ScheduleTableBuilder owner;

	MatchingUserPredicate(ScheduleTableBuilder owner, Map.Entry entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public boolean apply(UserProfile user) {
		return
		Validate.equalOrBothBlank((String) entry.getKey(), user.getCalendarServiceName())
		&& !Validate.isBlank(user.getMailbox());
	}
}
