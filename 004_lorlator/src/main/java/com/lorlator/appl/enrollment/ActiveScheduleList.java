package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

public class ActiveScheduleList extends ScheduleList<LearningSession> {

	private static final String logPrefix = "".intern();

	public ActiveScheduleList(Connection conn, List<LearningSession> items, Timestamp schedDate, boolean
			includePast, boolean includeCurrent, ContextManager cm, Optional<UserAccount> u) {
		super(conn, items, schedDate, includePast, includeCurrent, cm, u);
	}

	@Override
	protected boolean isFilteredOut(LearningSession p) {

		if (p.getStatus() == SessionStatus.COMPLETED || p.getStatus() == SessionStatus.PROMPT_USER) {
			return true;
		}
		if (p.isHidden()) return true;
		if (activeOnly) {
			if (p.getStatus().equals(SessionStatus.CANCELLED) || p.getStatus().equals(SessionStatus.CLOSED)) return true;
			if (p.getDateRange().start.orNull() != null && ((Timestamp) p.getDateRange().start.orNull())
					.before(schedDate))
				return true;
		}
		if (p.getDateRange().endsBefore(schedDate))
			return true;
		if (checkPermissions) {
			LoggerFactory.getLogger().debug(logPrefix + p.getId());
			if (PermissionManager.hasRecord(conn, p.getId(), ObjectType.CATALOG_SCHEDULE) && !(user.isPresent() ?
					PermissionManager.hasAccess(conn, user.get().getLogin(), p.getId(), ObjectType.CATALOG_SCHEDULE, 1) :
					context.getUserSession().getPermissionManager().hasPermission(conn, p.getId(),
					ObjectType.CATALOG_SCHEDULE, 1)))
				return true;
		}
		if ((requireActive || forEnrollment) &&
				SessionStatus.ACTIVE.ordinal() != p.getStatus().ordinal())
			return true;
		if (!p.isVisibleTo(getMemberGroupIds()))
			return true;
		return false;
	}

	@Override
	public List<LearningSession> listVisible(SlotAllocator cache) {
		return getAll();
	}

	@Override
	public List<LearningSession> listVisibleBy(String filterWord, SlotAllocator cache, Course p) {
		return findByKey(filterWord, p);
	}
}
