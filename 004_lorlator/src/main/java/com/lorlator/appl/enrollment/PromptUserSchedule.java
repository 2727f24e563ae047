/*
 * Filters AssessmentItem schedules, and lets prompt-user entries through when built with internal
 * access. isExcluded holds the per-item rules and backs isFilteredOut. listVisible and
 * listVisibleBy fetch items from the base class, load their scores from the cache, and run the
 * items through section exclusion filters. Those filters reach the waitlist rule through
 * checkWaitlist.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.lorlator.access.AccessModule;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;
import com.lorlator.util.log.LogProvider;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromptUserSchedule extends ScheduleList {

	protected final boolean promptUser;

	private static final String logPrefix = "".intern();

	public PromptUserSchedule(Connection conn, List<AssessmentItem> items, Timestamp schedDate,
			boolean includePast, boolean includeCurrent, ContextManager cm, Optional<UserAccount> u, boolean
					internalAccess) {
		super(conn, items, schedDate, includePast, includeCurrent, cm, u);
		promptUser = internalAccess;
		// Internal access also adds PROMPT_USER to the allowed statuses that isExcluded checks.
		if (promptUser) {
			allowedStatuses.add(ScheduleStatus.PROMPT_USER);
		}
	}
	/**
	 * false means pass the test
	 */
	protected boolean isExcluded(AssessmentItem item) {
		if (item.getStatus() == ScheduleStatus.COMPLETED || isPromptPending(item)) {
			return true;
		}

		if (activeOnly) {
			if (item.getStatus().equals(ScheduleStatus.CANCELLED) || item.getStatus().equals(ScheduleStatus.CLOSED)) return true;
			if (item.getDateRange().start.orNull() != null
					&& ((Timestamp) item.getDateRange().start.orNull()).before(schedDate))
				return true;
		}
		if (item.getDateRange().endsBefore(schedDate))
			return true;
		// Entries whose status is outside allowedStatuses are dropped unless includeAll is set.
		if (!item.hasStatusIn(allowedStatuses) && !includeAll) return true;
		if (checkPermissions) {
			LogProvider.getLogger().debug(logPrefix + item.getId());
			// For controlled schedules, a present user gets a PermissionManager built from the
			// configured permission scope; with no user, the default permissions are checked
			// instead.
			if (accessControl.isControlled(item.getId(), AccessModule.CATALOG_SCHEDULE) &&
					!(user.isPresent() ?
							new PermissionManager((UserAccount) user.get(), context.getConfig().getPermissionScope()) :
							context.getSecurity().getDefaultPermissions()).hasAccess(conn, item.getId(),
							AccessModule.CATALOG_SCHEDULE, 1))
				return true;
		}
		if ((requireActive || forEnrollment) &&
				ScheduleStatus.ACTIVE.ordinal() != item.getStatus().ordinal())
			return true;
		if (!item.isVisibleTo(user.isPresent() ? ((UserAccount) user.get()).getMemberships().getIds()
				: new ArrayList<String>()))
			return true;
		return false;
	}

	/**
	 * A PROMPT_USER entry is pending, and so excluded, unless this list has internal access and
	 * the entry can prompt. Without internal access, every such entry is pending.
	 */
	private boolean isPromptPending(AssessmentItem item) {
		return (item.getStatus() == ScheduleStatus.PROMPT_USER) && !(promptUser && item.canPromptUser());
	}

	/**
	 * With ignoreWaitlist and includeAll both false, an item is excluded only when its policy is
	 * NO_WAITLIST and its score is null or has a count of 0. For example, a NO_WAITLIST item with
	 * a count of 3 is kept.
	 */
	private boolean isWaitlistExcluded(AssessmentItem item, ReviewScore rs) {
		return !ignoreWaitlist && !includeAll && !(item.getWaitlistPolicy() != WaitlistPolicy.NO_WAITLIST ||
				rs != null && rs.getCount() > 0);
	}

	// Lets the section filters reach the private waitlist check.
	static boolean checkWaitlist(PromptUserSchedule schedule, AssessmentItem item, ReviewScore rs) {
		return schedule.isWaitlistExcluded(item, rs);
	}

	@Override
	public List<AssessmentItem> listVisible(ResultCache cache) {
		List<AssessmentItem> items = getAll();
		// Scores are fetched once for the whole item list and shared with the filter.
		Map scores = cache.getResults(items);

		return FluentIterable
				.from(items)
				.filter(new SectionExclusionFilter(this, scores))
				.toList();
	}

	@Override
	public List<AssessmentItem> listVisibleBy(String filterWord, ResultCache cache, Course p) {
		List<AssessmentItem> items = findByKey(filterWord, p);
		Map scores = cache.getResults(items);

		return FluentIterable
				.from(items)
				.filter(new SectionExclusionFilterAlt(this, scores))
				.toList();
	}

	@Override
	protected boolean isFilteredOut(CatalogEntry p) {
		return isExcluded((AssessmentItem) p);
	}

}
