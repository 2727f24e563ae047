package com.lorlator.tx.schedule;

import com.lorlator.appl.catalog.policy.Section;
import com.lorlator.util.MessageBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.DD;
import org.apache.ecs.html.DL;
import org.apache.ecs.html.DT;

/**
 * Renders where and when a section meets: its location, room and building, and its notes.
 */
public class ScheduleRenderer {

	/** The section's schedule as a definition list; empty when the section names none of these. */
	public ElementContainer render(Section section, String profileId, String versionId, MessageBundle bundle) {
		ElementContainer container = new ElementContainer();
		DL dl = new DL();
		// Each add reports whether it wrote a row. any stays false only when all four values are
		// null or blank.
		boolean any = add(dl, bundle.getString("schedule.location"), section.getLocation());
		// Using |= rather than || keeps evaluating, so later fields are still added after one
		// succeeds.
		any |= add(dl, bundle.getString("schedule.room"), section.getRoom());
		any |= add(dl, bundle.getString("schedule.building"), section.getBuildingName());
		any |= add(dl, bundle.getString("schedule.notes"), section.getNotes());
		// An empty list is left out, so the caller gets an empty container.
		if (any) {
			container.addElement(dl);
		}
		return container;
	}

	private static boolean add(DL dl, String label, String value) {
		// A value of only whitespace counts as missing.
		if (value == null || value.trim().isEmpty()) {
			return false;
		}
		// The value is HTML-escaped; the label from the bundle is not.
		dl.addElement(new DT(label)).addElement(new DD(StringEscapeUtils.escapeHtml4(value)));
		return true;
	}
}
