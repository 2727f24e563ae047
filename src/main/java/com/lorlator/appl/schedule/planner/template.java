package com.lorlator.appl.schedule.planner;

import com.lorlator.util.MessageBundle;

import java.util.Date;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.html.A;

/**
 * The kinds of event the resource planner creates: scheduling a class.
 */
public enum template {

	SCHEDULE_CLASS("planner.eventType.scheduleClass");

	private final String labelKey;

	template(final String labelKey) {
		this.labelKey = labelKey;
	}

	public String getLabel(final MessageBundle bundle) {
		return bundle.getString(labelKey);
	}

	/**
	 * The link that starts an event of this kind at the given time, for the preselected resource and
	 * the user it is booked for (either may be null).
	 */
	public A createLink(final ResourceBundle bundle, final Set<String> permissions, final Date start, final String preSelected,
			final String userId) {
		final A link = new A("#", bundle.getString(labelKey));
		link.addAttribute("data-type", name());
		link.addAttribute("data-start", String.valueOf(start.getTime()));
		if (preSelected != null) {
			link.addAttribute("data-selected", preSelected);
		}
		if (userId != null) {
			link.addAttribute("data-user", userId);
		}
		return link;
	}
}
