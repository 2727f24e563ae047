package com.lorlator.core.enrollment;

import com.lorlator.util.TimeOffset;

import java.sql.Timestamp;

/** How long a completion of a section counts: not at all limited when inactive; recurring ones are renewed. */
public class ExpiryRule {
	private final TimeOffset validity;
	private final boolean recurring;

	public ExpiryRule(TimeOffset validity, boolean recurring) {
		this.validity = validity;
		this.recurring = recurring;
	}

	public boolean isActive() {
		// A null or undefined validity means completions never expire.
		return validity != null && validity.isDefined();
	}

	public boolean isRecurring() {
		return recurring;
	}

	/** When a completion on the given date expires. */
	public Timestamp from(Timestamp completed) {
		// Call only when isActive(); with a null validity this throws NullPointerException.
		return validity.addTo(completed);
	}
}
