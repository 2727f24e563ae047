package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.lorlator.access.AccessModule;
import com.lorlator.appl.Course;
import com.lorlator.appl.enrollment2.LearningSession;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.util.log.LogProvider;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ActiveScheduleList extends ScheduleList<LearningSession> {

	private static final String logPrefix = "".intern();

	public ActiveScheduleList(Connection conn, List<LearningSession> items, Timestamp schedDate, boolean
			includePast, boolean includeCurrent, ContextManager cm, Optional<UserAccount> u) {
		super(conn, items, schedDate, includePast, includeCurrent, cm, u);
	}

	@Override
	protected boolean isFilteredOut(LearningSession p) {

		if (p.getStatus() == ScheduleStatus.COMPLETED || p.getStatus() == ScheduleStatus.PROMPT_USER) {
			return true;
		}
		if (p.isHidden()) return true;
		if (activeOnly) {
			if (p.getStatus().equals(ScheduleStatus.CANCELLED) || p.getStatus().equals(ScheduleStatus.CLOSED)) return true;
			if (p.getDateRange().start.orNull() != null && ((Timestamp) p.getDateRange().start.orNull())
					.before(schedDate))
				return true;
		}
		if (p.getDateRange().endsBefore(schedDate))
			return true;
		if (checkPermissions) {
			LogProvider.getLogger().debug(logPrefix + p.getId());
			if (accessControl.isControlled(p.getId(), AccessModule.CATALOG_SCHEDULE) && !(user.isPresent() ?
					new PermissionManager(user.get(), context.getConfig().getPermissionScope()) :
					context.getSecurity().getDefaultPermissions()).hasAccess(conn, p.getId(),
					AccessModule.CATALOG_SCHEDULE, 1))
				return true;
		}
		if ((requireActive || forEnrollment) &&
				ScheduleStatus.ACTIVE.ordinal() != p.getStatus().ordinal())
			return true;
		if (!p.isVisibleTo(user.isPresent() ? user.get().getMemberships().getIds() : new ArrayList<String>()))
			return true;
		return false;
	}

	@Override
	public List<LearningSession> listVisible(ResultCache cache) {
		return getAll();
	}

	@Override
	public List<LearningSession> listVisibleBy(String filterWord, ResultCache cache, Course p) {
		return findByKey(filterWord, p);
	}
}
