/*
 * Narrows a list of course items, captured at construction, down to those a subclass rule does not
 * exclude. The constructor copies the allocation flags from the context settings, opens an access
 * DAO on the given connection, and builds the status list from the checkExpiry setting. Subclasses
 * implement isExcluded. getActiveItems and filterByName wrap it in Guava predicates that call back
 * into this filter, so isExcluded can read every field set here. Both helpers return new immutable
 * lists and leave the items list itself untouched.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.user.User;
import com.lorlator.config.settings.ConfigContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.access.AccessDao;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractItemFilter<T extends CourseItem> {

	@Deprecated
	protected final Connection connection;
	/**
	 * Collection of items for filtering.
	 */
	protected final List<T> items;
	protected final boolean allowWaitlist;
	protected final boolean allowInactive;
	protected final boolean logExclusions;
	protected final boolean checkExpiry;
	protected final Timestamp now;
	protected final boolean includeAll;
	@Deprecated
	protected final AccessDao dao;
	/**
	 * A list of enrollment status to check inclusion of the schedule
	 * in the list of available schedules.
	 */
	protected final List<EnrollmentStatus> statuses;
	protected final boolean includeInvitations;
	protected final Optional<User> user;
	protected final ContextManager context;

	public AbstractItemFilter(Connection connection, List<T> items, Timestamp now, boolean includeAll, boolean includeInvitations, ContextManager context,
			Optional<User> user) {
		this.connection = connection;
		this.items = items;
		ConfigContext configContext = context.getConfig();
		this.allowWaitlist = configContext.getSettings().isAllowWaitlist();
		this.allowInactive = configContext.getSettings().isAllowInactive();
		this.logExclusions = configContext.getSettings().isLogExclusions();
		this.checkExpiry = configContext.getSettings().isCheckExpiry();
		this.now = now;
		this.includeAll = includeAll;
		this.dao = new AccessDao(connection);
		// getStatuses is passed the checkExpiry field, which is assigned a few lines above, so it
		// must stay below that assignment. The list is mutable, so subclass constructors can
		// append statuses to it.
		this.statuses = this.getStatuses(checkExpiry);
		this.includeInvitations = includeInvitations;
		this.user = user;
		this.context = context;
	}

	/**
	 * Returns true to drop an item. Both predicates call it once per item.
	 */
	protected abstract boolean isExcluded(T item);
	public abstract List<T> findByName(String name, SlotAllocator allocator, Enrollment user);
	public abstract List<T> findAll(SlotAllocator allocator);

	/**
	 * Keeps the items whose isExcluded result is false, in their original order.
	 */
	protected final List<T> getActiveItems() {
		Predicate<CourseItem> predicate = new NotExcludedPredicate(this);
		return FluentIterable.from(items).filter(predicate).toList();
	}

	protected final List<T> filterByName(String name, Enrollment user) {
		Predicate<CourseItem> predicate = new NameMatchPredicate(this, user, name);
		return FluentIterable.from(items).filter(predicate).toList();
	}

	/**
	 * The list always starts with ACTIVE and gets INVITATION only when checkExpiry is true. For
	 * example, checkExpiry=false yields [ACTIVE]. Each call builds a fresh ArrayList.
	 */
	protected final List<EnrollmentStatus> getStatuses(boolean checkExpiry) {
		List<EnrollmentStatus> statuses = new ArrayList<EnrollmentStatus>();
		statuses.add(EnrollmentStatus.ACTIVE);
		if (checkExpiry) {
			statuses.add(EnrollmentStatus.INVITATION);
		}
		return statuses;
	}
}
