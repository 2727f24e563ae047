package com.lorlator.appl.enrollment;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.SlotAllocator;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.rows.AccessDao;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;

/**
 * The sessions of a course that are offered at a date: a subclass tells which ones it leaves out;
 * the settings under "scheduleList" tell which checks apply.
 */
public abstract class ScheduleList<T extends CourseFilter> {

	protected final Connection conn;
	protected final List<T> items;
	protected final Timestamp schedDate;
	protected final boolean includeAll;
	protected final boolean forEnrollment;
	protected final ContextManager context;
	protected final Optional<User> user;
	protected final boolean activeOnly;
	protected final boolean checkPermissions;
	protected final boolean requireActive;
	protected final AccessDao accessControl;

	public ScheduleList(Connection conn, List<T> items, Timestamp schedDate, boolean includePast, boolean includeCurrent,
			ContextManager cm, Optional<User> u) {
		this.conn = conn;
		this.items = items;
		this.schedDate = schedDate;
		this.includeAll = includePast;
		this.forEnrollment = includeCurrent;
		this.context = cm;
		this.user = u;
		// The three checks are read once here. Later changes to the settings don't reach an
		// existing list.
		ContextSettings.ScheduleListSettings settings = cm.getConfig().getScheduleList();
		this.activeOnly = settings.isActiveOnly();
		this.checkPermissions = settings.isCheckPermissions();
		this.requireActive = settings.isRequireActive();
		this.accessControl = new AccessDao(conn);
	}

	/** Whether the item is left out of the list. */
	protected abstract boolean isFilteredOut(T item);

	public abstract List<T> listVisible(SlotAllocator cache);

	public abstract List<T> listVisibleBy(String filterWord, SlotAllocator cache, Course p);

	/** The items not left out. */
	protected final List<T> getAll() {
		// Returns an immutable list in the order of items. isFilteredOut runs once per item on
		// every call.
		return FluentIterable.from(items).filter(new Predicate<T>() {
			public boolean apply(T input) {
				return !isFilteredOut(input);
			}
		}).toList();
	}

	/** The items of the given key not left out. */
	protected final List<T> findByKey(final String key, Course p) {
		return FluentIterable.from(items).filter(new Predicate<T>() {
			public boolean apply(T input) {
				// The key check comes first, so isFilteredOut runs only for matching items. The
				// match is exact and case-sensitive, and an item with a null key throws
				// NullPointerException.
				return input.getKey().equals(key) && !isFilteredOut(input);
			}
		}).toList();
	}
}
