package com.lorlator.util.calendar;

import com.lorlator.view.ViewContext;

import java.util.Date;

import org.apache.ecs.html.Div;

/**
 * The calendar panel of a page: the element the page's calendar script draws into, set to the
 * date shown, the user's time zone, and whether its header shows and its events can be edited.
 */
public class CalendarView {

	private final ViewContext context;
	private final String id;
	/**
	 * By default the header shows and events cannot be edited.
	 */
	private boolean headerVisible = true;
	private boolean editable;

	public CalendarView(final ViewContext context, final String id) {
		this.context = context;
		this.id = id;
	}

	public CalendarView setHeaderVisible(final boolean headerVisible) {
		this.headerVisible = headerVisible;
		// Returns this, so the setters can be chained.
		return this;
	}

	public CalendarView setEditable(final boolean editable) {
		this.editable = editable;
		return this;
	}

	/** The panel, showing the given date; a visible panel unless hidden is false. */
	public Div render(final boolean visible, final Date date) {
		final Div div = new Div();
		div.setID(id);
		div.setClass("calendar-view");
		// The date must not be null. It is written in milliseconds since the epoch, so
		// 1970-01-01T00:00Z gives "0".
		div.addAttribute("data-date", String.valueOf(date.getTime()));
		// The zone's ID, such as "UTC", taken from the user's context.
		div.addAttribute("data-timezone", context.timeZone().getID());
		div.addAttribute("data-header", String.valueOf(headerVisible));
		div.addAttribute("data-editable", String.valueOf(editable));
		if (!visible) {
			// A hidden panel is still written out, only kept out of sight.
			div.setStyle("display:none");
		}
		return div;
	}
}
