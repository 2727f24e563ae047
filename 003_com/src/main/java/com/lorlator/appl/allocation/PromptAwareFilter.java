/*
 * Filters course sessions for allocation and adds handling for sessions that are waiting on a user
 * prompt. The constructor can append PROMPT_USER to the inherited status list. findAll and
 * findByName first drop excluded sessions through shouldExclude. They then ask the SlotAllocator
 * for a ScheduleContext per enrollment key and apply a second, availability predicate built from
 * those results. The private waitlist rule is reached from elsewhere only through the static
 * isWaitlistBlocked.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.tx.instructor.EnrollmentKey;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PromptAwareFilter extends AbstractItemFilter<CourseSession> {

	/**
	 * Set once in the static block below and put in front of the session id when exclusions are
	 * logged.
	 */
	private static final String prefix;
	static {
		// A small state loop. State 0 rewrites one character in place, XORing it with the seed and
		// a mask chosen by index modulo 7. State 1 finishes once index reaches the array length,
		// then interns the buffer into prefix.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		int seed = 32;
		int state;
		if (length <= 1) {
			state = 0;
		} else {
			state = 1;
		}
		while (true) {
			if (state == 0) {
				int key = seed;
				char[] source = buffer;
				int position = index;
				while (true) {
					char[] target = source;
					int targetIndex = position;
					int currentKey = key;
					char current = source[position];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 231;
							break;
						case 1:
							mask = 125;
							break;
						case 2:
							mask = 18;
							break;
						case 3:
							mask = 100;
							break;
						case 4:
							mask = 220;
							break;
						case 5:
							mask = 119;
							break;
						default:
							mask = 206;
							break;
					}
					target[targetIndex] = (char) (current ^ (currentKey ^ mask));
					index++;
					if (seed != 0) {
						break;
					}
					key = seed;
					source = buffer;
					position = seed;
				}
				state = 1;
				continue;
			}
			int remaining = limit;
			char[] result = buffer;
			int seedCopy = seed;
			limit = remaining;
			if (remaining <= index) {
				String decoded = new String(buffer).intern();
				int finalLimit = limit;
				prefix = decoded;
				break;
			}
			state = 0;
		}
	}

	/**
	 * Optional parameter to view prompt user schedules.
	 */
	protected final boolean promptUser;

	public PromptAwareFilter(Connection connection, List<CourseSession> sessions, Timestamp now, boolean includeAll, boolean includeInvitations,
			ContextManager context, Optional<User> user, boolean promptUser) {
		super(connection, sessions, now, includeAll, includeInvitations, context, user);
		this.promptUser = promptUser;
		// This adds to the list the base constructor built, so PROMPT_USER sessions then pass the
		// hasStatusIn check in shouldExclude.
		if (promptUser) {
			this.statuses.add(EnrollmentStatus.PROMPT_USER);
		}
	}

	@Override
	protected boolean isExcluded(CourseSession item) {
		return shouldExclude(item);
	}

	@Override
	public List<CourseSession> findByName(String name, SlotAllocator allocator, Enrollment user) {
		List<CourseSession> filtered = this.filterByName(name, user);
		// The name filter has already removed excluded sessions, so the allocator resolves only
		// the remaining candidates.
		Map<EnrollmentKey, ScheduleContext> scores = allocator.resolveAll(filtered);

		@SuppressWarnings({ "unchecked" })
		Predicate<CourseSession> predicate = (Predicate<CourseSession>) new AvailabilityPredicate(this, scores);

		return FluentIterable.from(filtered).filter(predicate).toList();
	}

	@Override
	public List<CourseSession> findAll(SlotAllocator allocator) {
		List<CourseSession> filtered = this.getActiveItems();
		Map<EnrollmentKey, ScheduleContext> scores = allocator.resolveAll(filtered);
		@SuppressWarnings({ "unchecked" })
		Predicate<CourseSession> predicate = (Predicate<CourseSession>) new AvailabilityFilter(this, scores);

		return FluentIterable.from(filtered).filter(predicate).toList();
	}

	/**
	 * Pending means a PROMPT_USER session that must stay hidden. That is always the case when
	 * promptUser is off, and when it is on, only if the session's prompt is not visible.
	 */
	private boolean isPromptPending(CourseSession session) {
		return session.getStatus() == EnrollmentStatus.PROMPT_USER
				&& (!promptUser || !session.isPromptVisible());
	}

	/**
	 * Returns at the first rule that matches. The database-backed restriction check runs only
	 * after the status and date rules pass, and only when logExclusions is on.
	 */
	protected boolean shouldExclude(CourseSession session) {
		if (session.getStatus() == EnrollmentStatus.COMPLETED || isPromptPending(session)) {
			return true;
		}
		// A missing end date skips the end-date test, leaving only the isPast check.
		if (checkExpiry) {
			if (session.getStatus().equals(EnrollmentStatus.CANCELLED) || session.getStatus().equals(EnrollmentStatus.CLOSED))
				return true;
			if (session.getDates().endDate.orNull() != null && session.getDates().endDate.orNull().before(now))
				return true;
		}
		if (session.getDates().isPast(now)) {
			return true;
		}

		// includeAll overrides the status list. For example, with statuses [ACTIVE], an INVITATION
		// session is kept only when includeAll is true.
		if (!session.hasStatusIn(statuses) && !includeAll) {
			return true;
		}

		if (logExclusions) {
			BaseLogger.getDefaultLogger().debug(prefix + session.getId());
			// Only restricted sessions need a permission lookup. With a user, a new
			// PermissionChecker under the security policy is used; without one, the current
			// session's checker is used.
			if (dao.isRestricted(session.getId(), ObjectType.CATALOG_SCHEDULE)) {
				boolean hasPermission = user.isPresent()
						? new PermissionChecker(user.get(), context.getSecurityManager().getPolicy()).hasPermission(connection, session.getId(), ObjectType.CATALOG_SCHEDULE, 1)
						: context.getSession().getPermissionChecker().hasPermission(connection, session.getId(), ObjectType.CATALOG_SCHEDULE, 1);

				if (!hasPermission) {
					return true;
				}
			}
		}

		// Only active items pass when inactive items or invitations are shown
		if ((allowInactive || includeInvitations) && EnrollmentStatus.ACTIVE.ordinal() != session.getStatus().ordinal()) {
			return true;
		}

		// Callers without a user get an empty group list, so isVisibleTo decides without any
		// memberships.
		Collection<Long> groups = user.isPresent()
				? user.get().getMembership().getGroupIds()
				: new ArrayList<Long>();

		if (!session.isVisibleTo(groups)) {
			return true;
		}
		return false;
	}

	private boolean waitlistBlocks(CourseSession session,
			ScheduleContext baseline) {
		// A null baseline counts as having no vacancies.
		boolean hasVacancies = baseline != null && baseline.getVacancies() > 0;
		boolean policyPermits = session.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST;
		boolean waitlistAvailable = policyPermits || hasVacancies;

		// Blocks only when waitlisting is disallowed, includeAll is off, and there is neither a
		// waitlist policy nor a vacancy. For example, with allowWaitlist=false, includeAll=false,
		// NO_WAITLIST and 0 vacancies the result is true; with 1 vacancy it is false.
		return !allowWaitlist && !includeAll && !waitlistAvailable;
	}

	/**
	 * A static entry point that lets code in this package evaluate the private waitlist rule
	 * against a given filter.
	 */
	static boolean isWaitlistBlocked(PromptAwareFilter filter, CourseSession session, ScheduleContext baseline) {
		return filter.waitlistBlocks(session, baseline);
	}
}
