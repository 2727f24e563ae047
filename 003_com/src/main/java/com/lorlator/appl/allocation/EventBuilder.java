/*
 * Declares a builder of iCalendar VEvent objects from ical4j, with an activity flag, one method
 * that builds an event from a type, attribute map, substitution pairs, summary, location, topic
 * and layout body, another that builds one from a single created pair and property, and a name
 * formatter using a NameFormat, resource bundle, module and two time zones.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.calendar.layout.LayoutConfig;
import com.lorlator.util.Pair;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.fortuna.ical4j.model.component.VEvent;

public interface EventBuilder {

	public boolean isActive();

	public VEvent createEvent(String type, Map<String, String> attrib, Iterable<Pair<String, String>> subs,
			String summary, String loc, String partopic, LayoutConfig body,
			boolean allDay);

	public VEvent createPairEvent(String summaryType, String parTopic, Pair<String, String> created, String propName, String eventDate,
			LayoutConfig propValue, boolean allDay);

	public String formatName(Map<String, String> vals, NameFormat fmt,
			ResourceBundle resources, Module module, TimeZone dateZone,
			TimeZone structZone);

}
