package com.lorlator.view.catalog.period;

import com.lorlator.appl.scheduling.allocation.Allocation;
import com.lorlator.util.Range;
import com.lorlator.view.catalog.schedule.ResourceKind;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * Renders the cell of a resource's schedule for one period: each allocation of the resource that
 * falls in the period, with its hours and title; those of the session being scheduled (its catalog
 * entry) are marked as its own.
 */
public class ResourceCellRenderer {

	private final String catalogId;
	private final List<? extends Allocation> allocations;

	public ResourceCellRenderer(final String catalogId, final List<? extends Allocation> allocations) {
		this.catalogId = catalogId;
		this.allocations = allocations;
	}

	public Element render(final TimeZone timeZone, final ResourceBundle bundle, final Range<Timestamp> period, final ResourceKind kind) {
		final Div cell = new Div();
		// Lower-cased with Locale.ENGLISH, so the CSS class is the same under any default locale.
		cell.setClass("allocations " + kind.name().toLowerCase(Locale.ENGLISH));
		// A new format on each call, since SimpleDateFormat is not thread-safe. A null time zone
		// keeps the JVM default.
		final SimpleDateFormat hours = new SimpleDateFormat("HH:mm", bundle.getLocale());
		if (timeZone != null) {
			hours.setTimeZone(timeZone);
		}
		// Entries follow the list's order; nothing is sorted here.
		for (final Allocation allocation : allocations) {
			if (!overlaps(allocation, period)) {
				continue;
			}
			final Div entry = new Div();
			// With a null catalogId, no entry is marked as own.
			entry.setClass(catalogId != null && catalogId.equals(allocation.getCatalogId()) ? "allocation own" : "allocation");
			final String from = allocation.getStartDate() == null ? "" : hours.format(allocation.getStartDate());
			final String to = allocation.getEndDate() == null ? "" : hours.format(allocation.getEndDate());
			// A missing end gives "09:00- Title", a missing start "-17:00 Title". The whole text
			// is escaped.
			entry.addElement(StringEscapeUtils.escapeHtml4(from + "-" + to + " "
					+ (allocation.getTitle() == null ? "" : allocation.getTitle())));
			cell.addElement(entry);
		}
		return cell;
	}

	/** Whether the allocation takes up some of the period (an open end of either reaches on). */
	private static boolean overlaps(final Allocation allocation, final Range<Timestamp> period) {
		final Timestamp start = allocation.getStartDate();
		final Timestamp end = allocation.getEndDate();
		final Timestamp periodStart = period.start.orNull();
		final Timestamp periodEnd = period.end.orNull();
		// Strict comparisons, so merely touching does not count: an allocation ending at 10:00 is
		// not in a period starting at 10:00. Any null bound is open.
		return (end == null || periodStart == null || end.after(periodStart))
				&& (start == null || periodEnd == null || start.before(periodEnd));
	}
}
