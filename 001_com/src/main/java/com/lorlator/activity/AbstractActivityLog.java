/*
 * Gathers activity items of every RecentKind from the subclass's queryItems, keeps those newer
 * than one month and sorts them newest first. It renders at most a limited number of them as an
 * HTML list, but only for viewers who hold the bio-showing access right. limitItems stores the
 * limit it is given. accumulate later compares a running row count against that limit, so
 * limitItems must run first or the default of 20 applies.
 */
package com.lorlator.activity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.core.ContextManager;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.ecs.Element;

public abstract class AbstractActivityLog {
	public static final int DEFAULT_LIMIT = 20;
	protected final TitleAndIdFormat settings;
	protected final ContextManager context;
	protected final Connection connection;
	protected final String name;
	private String label;
	private int limit = DEFAULT_LIMIT;
	/**
	 * Stays null until accumulate has seen enough rows to reach the limit.
	 */
	private Timestamp lastTimestamp;
	/**
	 * Running total of row counts passed to accumulate, never reset on this instance.
	 */
	private int accumulated = 0;

	protected AbstractActivityLog(final TitleAndIdFormat settings, final ContextManager context, final Connection connection,
			final String name) {
		this.settings = settings;
		this.context = context;
		this.connection = connection;
		this.name = name;
	}

	/**
	 * Each kind is queried in turn and only items strictly after the cutoff one month back are
	 * kept, so an item exactly at the cutoff is dropped.
	 */
	public final ImmutableList<ActivityItem> getRecentItems() {
		final Collection<ActivityItem> items = new ArrayList<>();
		final Timestamp oldest = EKPDate.toTimestamp(EKPDate.oneMonthAgoFromNow());

		for (final RecentKind field : RecentKind.values()) {
			for (final ActivityItem item : queryItems(field)) {
				if (item.timestamp.after(oldest)) {
					items.add(item);
				}
			}
		}

		// The natural ordering is reversed, so the item with the largest ItemSortKey comes first.
		return Ordering.natural().reverse().onResultOf(new ItemSortKey(this)).immutableSortedCopy(items);
	}

	/**
	 * Returns a collection of {@link ActivityItem} instances of <tt>kind</tt> kind.
	 */
	abstract Collection<ActivityItem> queryItems(RecentKind kind);

	public final Element renderElement(final ReportRequest report) {
		return renderElement(report, DEFAULT_LIMIT);
	}

	public final Element renderElement(final ReportRequest report, final int limit) {
		final AccessRights accessRights = report.getAccessRights();
		final Iterable<ActivityItem> limitedItems = limitItems(accessRights, limit);
		return renderElement(report, limitedItems);
	}

	/**
	 * Without the right, the limit field is left unchanged and nothing is queried. Guava rejects a
	 * negative limit with IllegalArgumentException.
	 */
	public Iterable<ActivityItem> limitItems(final AccessRights accessRights, final int limit) {
		if (!accessRights.hasRight(AccessRight.RO_SHOW_LEARNING_GROUP_BIOS)) {
			return ImmutableList.of();
		} else {
			this.limit = limit;
			return Iterables.limit(getRecentItems(), limit);
		}
	}

	private final static String className;
	static {
		className = "".intern();
	}

	/**
	 * The current time is read once, so every item in the list is rendered against the same
	 * moment.
	 */
	private static Element renderElement(final ReportRequest report, final Iterable<ActivityItem> limitedItems) {
		if (Iterables.isEmpty(limitedItems)) {
			return HtmlFactory.emptyMessage(report.getEmptyText());
		}

		final long now = System.currentTimeMillis();
		return HtmlFactory.list(Iterables.transform(limitedItems, new ItemRenderer(report, now)))
				.setClass(className);
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Example with limit 20: calls with 15 and then 10 rows give totals 15 and 25. Only the second
	 * call records its timestamp, and later calls replace it only with a strictly later one.
	 */
	public void accumulate(final int totalRowCount, final Timestamp timestamp) {
		accumulated += totalRowCount;
		if (accumulated >= limit) {
			if (lastTimestamp == null || timestamp.after(lastTimestamp)) {
				lastTimestamp = timestamp;
			}
		}
	}

	public Timestamp getLastTimestamp() {
		return lastTimestamp;
	}

}
