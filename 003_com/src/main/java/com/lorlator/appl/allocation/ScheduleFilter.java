/*
 * Filters scheduled courses by status, date, access and visibility rules, with no allocator step.
 * findAll returns the items that are not excluded, and findByName returns the name matches; both
 * ignore the allocator argument. Unlike the session filter, it always drops PROMPT_USER and
 * auto-approvable entries and never looks at the status list or at includeAll.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Optional;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment.ScheduledCourse;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScheduleFilter extends AbstractItemFilter<ScheduledCourse> {

	/**
	 * Assigned once in the static block and put in front of the id in the exclusion debug log.
	 */
	private static final String logPrefix;
	static {
		// State 0 rewrites one character per pass with the seed and a mask chosen by index modulo
		// 7. State 1 stops once index reaches the array length and interns the buffer.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] buffer = chars;
		int seed = 105;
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
							mask = 185;
							break;
						case 1:
							mask = 20;
							break;
						case 2:
							mask = 79;
							break;
						case 3:
							mask = 120;
							break;
						case 4:
							mask = 17;
							break;
						case 5:
							mask = 128;
							break;
						default:
							mask = 143;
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
				logPrefix = decoded;
				break;
			}
			state = 0;
		}
	}

	public ScheduleFilter(Connection connection, List<ScheduledCourse> sessions, Timestamp now, boolean includeAll, boolean includeInvitations,
			ContextManager context, Optional<User> user) {
		super(connection, sessions, now, includeAll, includeInvitations, context, user);
	}

	@Override
	protected boolean isExcluded(ScheduledCourse session) {
		// Completed and prompt sessions are dropped outright; there is no promptUser option here.
		if (session.getStatus() == EnrollmentStatus.COMPLETED 
				|| session.getStatus() == EnrollmentStatus.PROMPT_USER) {
			return true;
		}

		// Auto-approvable courses are excluded before any date or access check runs.
		if (session.isAutoApprovable()) {
			return true;
		}
		// An absent end date skips the expiry comparison, so only isPast can still drop the
		// course.
		if (checkExpiry) {
			if (session.getStatus().equals(EnrollmentStatus.CANCELLED) || session.getStatus().equals(EnrollmentStatus.CLOSED))
				return true;
			if (session.getDates().endDate.orNull() != null && session.getDates().endDate.orNull().before(now))
				return true;
		}
		if (session.getDates().isPast(now)) {
			return true;
		}
		// The restriction lookup runs only when logExclusions is set. With a user present, a new
		// PermissionChecker under the security policy decides; otherwise the session's own checker
		// does.
		if (logExclusions) {
			BaseLogger.getDefaultLogger().debug(logPrefix + session.getId());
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

		// Without a user the group list is empty.
		Collection<Long> groups = user.isPresent()
				? user.get().getMembership().getGroupIds()
				: new ArrayList<Long>();

		if (!session.isVisibleTo(groups)) {
			return true;
		}
		return false;

	}

	@Override
	public List<ScheduledCourse> findAll(SlotAllocator allocator) {
		// The allocator is not consulted; the result is just the items that are not excluded.
		List<ScheduledCourse> filtered = this.getActiveItems();
		return filtered;
	}

	@Override
	public List<ScheduledCourse> findByName(String name, SlotAllocator scorer, Enrollment user) {
		return filterByName(name, user);
	}
}
