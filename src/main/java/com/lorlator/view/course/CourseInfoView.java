/*
 * Holds a course's title, catalog settings and time zone, and builds the course information block.
 * render wraps a heading and whichever tables are given in a div. The settings and time zone are
 * only stored and handed back through the getters.
 */
package com.lorlator.view.course;

import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.appl.catalog.policy.CatalogSettings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.MessageBundle;

import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.Element;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;

/**
 * The course information block of a registration page: its title and the attribute and information tables.
 */
public class CourseInfoView {

	private final String title;
	private final CatalogSettings settings;
	private final TimeZone timeZone;

	public CourseInfoView(String title, CatalogSettings settings, TimeZone timeZone) {
		this.title = title;
		this.settings = settings;
		this.timeZone = timeZone;
	}

	public Element render(MessageBundle bundle, String theme, CalendarFactory calendars, AttributeOptions options,
			Element attributeTable, Element infoTable) {
		Div div = new Div();
		// With a null or empty theme, trim drops the trailing space, so the class is just
		// "courseInfo".
		div.setClass(("courseInfo " + (theme == null ? "" : theme)).trim());
		// A null title falls back to the bundle's courseInfo.title text. Either way the title is
		// HTML-escaped.
		div.addElement(new H3(StringEscapeUtils.escapeHtml4(title == null ? bundle.getString("courseInfo.title") : title)));
		// A null table is left out. The info table always comes before the attribute table.
		if (infoTable != null) {
			div.addElement(infoTable);
		}
		if (attributeTable != null) {
			div.addElement(attributeTable);
		}
		return div;
	}

	public CatalogSettings getSettings() {
		return settings;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}
}
