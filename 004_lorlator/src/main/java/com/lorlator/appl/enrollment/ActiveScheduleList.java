/*
 * Supplies the exclusion test for a ScheduleList of CourseFilter entries, returning true to drop
 * an entry. The two listing methods hand back the base class's getAll and findByKey results with
 * no further filtering.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ActiveScheduleList extends ScheduleList<CourseFilter> {

	private static final String logPrefix = "".intern();

	public ActiveScheduleList(Connection conn, List<CourseFilter> items, Timestamp schedDate, boolean
			includePast, boolean includeCurrent, ContextManager cm, Optional<User> u) {
		super(conn, items, schedDate, includePast, includeCurrent, cm, u);
	}

	@Override
	protected boolean isFilteredOut(CourseFilter p) {

		// Completed entries, prompt-user entries and hidden entries are dropped before any other
		// check runs.
		if (p.getStatus() == PromptMode.COMPLETED || p.getStatus() == PromptMode.PROMPT_USER) {
			return true;
		}
		if (p.isHidden()) return true;
		// With activeOnly set, cancelled or closed entries and entries whose start date lies
		// before schedDate are dropped. An absent start date never drops an entry here.
		if (activeOnly) {
			if (p.getStatus().equals(PromptMode.CANCELLED) || p.getStatus().equals(PromptMode.CLOSED)) return true;
			if (p.getDateRange().start.orNull() != null && p.getDateRange().start.orNull()
					.before(schedDate))
				return true;
		}
		if (p.getDateRange().endsBefore(schedDate))
			return true;
		// The permission check applies only to controlled catalog schedules. It uses the user's
		// session when a user is present, otherwise the system user session.
		if (checkPermissions) {
			LoggerFactory.getLogger().debug(logPrefix + p.getId());
			if (accessControl.isControlled(p.getId(), ObjectType.CATALOG_SCHEDULE) && !(user.isPresent() ?
					context.getUserSession() :
					context.getSystemUserSession()).getPermissionManager().hasPermission(conn, p.getId(),
					ObjectType.CATALOG_SCHEDULE, 1))
				return true;
		}
		if ((requireActive || forEnrollment) &&
				PromptMode.ACTIVE.ordinal() != p.getStatus().ordinal())
			return true;
		// With no user, visibility is tested against an empty membership list.
		if (!p.isVisibleTo(user.isPresent() ? user.get().getMemberships().getIds() : new ArrayList<String>()))
			return true;
		return false;
	}

	@Override
	public List<CourseFilter> listVisible(SlotAllocator cache) {
		return getAll();
	}

	@Override
	public List<CourseFilter> listVisibleBy(String filterWord, SlotAllocator cache, Course p) {
		return findByKey(filterWord, p);
	}
}
