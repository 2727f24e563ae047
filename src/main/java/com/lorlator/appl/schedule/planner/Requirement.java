package com.lorlator.appl.schedule.planner;

import com.lorlator.util.MessageBundle;

/**
 * The steps the planner asks the user to take before an event is created: choosing its kind.
 */
public enum Requirement {

	SELECT_EVENT_TYPE("planner.requirement.selectEventType");

	private final String labelKey;

	Requirement(final String labelKey) {
		this.labelKey = labelKey;
	}

	public String getLabel(final MessageBundle bundle) {
		// The label is looked up by key in the given bundle on every call.
		return bundle.getString(labelKey);
	}
}
