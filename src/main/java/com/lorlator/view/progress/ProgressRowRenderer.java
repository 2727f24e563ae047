package com.lorlator.view.progress;

import com.lorlator.appl.Attachment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.equivalence.Row2;
import com.lorlator.appl.progress.ProgressEntry;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.UL;

/**
 * Draws an item of a learner's progress as a list entry: the item's module and title with its date,
 * its deadline where the item enforces one, then the items the learner passed for it and the items
 * scheduled for it.
 */
public final class ProgressRowRenderer {

	private ProgressRowRenderer() {
	}

	/**
	 * @param context the view context of the request
	 * @param expanded whether the module's label shows expanded
	 * @param module the module of the item
	 * @param row the item
	 * @param attachment the deadline the item attaches to the learner's record
	 * @param entry the learner's progress in the item, null for none
	 * @param passed the items passed for it
	 * @param scheduled the items scheduled for it
	 */
	public static Element render(final ViewContext context, final boolean expanded, final Module module, final Row2 row,
			final Attachment attachment, final ProgressEntry entry, final List<Row2> passed, final List<Row2> scheduled) {
		// DateFormat is not thread-safe, so a new one is made for each call and shared only within
		// this entry.
		final DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getLocale());
		// Dates show in the request's time zone, not the JVM's default one.
		format.setTimeZone(context.timeZone());
		final LI item = new LI();
		if (module != null) {
			item.addElement(module.createSpan(context.getLocale(), "", expanded));
		}
		if (row != null) {
			item.addElement(renderRow(row, format));
		}
		// The deadline needs an entry with a due date and an attachment that is set and not
		// DO_NOT_ENFORCE_DEADLINE. A null attachment hides it as well.
		if (entry != null && entry.getDueDate() != null && attachment != null
				&& attachment != Attachment.DO_NOT_ENFORCE_DEADLINE) {
			item.addElement(new Span(format.format(entry.getDueDate())).setClass("deadline"));
		}
		// Both lists are always added, even when empty or null, and are told apart by their class.
		item.addElement(renderRows(passed, format, "passed"));
		item.addElement(renderRows(scheduled, format, "scheduled"));
		return item;
	}

	private static Element renderRows(final List<Row2> rows, final DateFormat format, final String styleClass) {
		final UL list = new UL();
		list.setClass(styleClass);
		if (rows != null) {
			for (final Row2 row : rows) {
				// Null rows are skipped rather than failing in renderRow.
				if (row != null) {
					list.addElement(new LI().addElement(renderRow(row, format)));
				}
			}
		}
		return list;
	}

	private static Element renderRow(final Row2 row, final DateFormat format) {
		// The title is escaped, as the span takes it as markup.
		final Span span = new Span(StringEscapeUtils.escapeHtml4(row.getTitle()));
		final Timestamp timestamp = row.getTimestamp();
		if (timestamp != null) {
			// A row without a timestamp shows only its title.
			span.addElement(" " + format.format(timestamp));
		}
		// The class follows isPresent alone, whether or not a date is shown.
		return span.setClass(row.isPresent() ? "present" : "absent");
	}
}
