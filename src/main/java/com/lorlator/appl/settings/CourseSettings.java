package com.lorlator.appl.settings;

import com.lorlator.appl.course.delivery.ContactType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The settings of a course's learning space: the parts of it the course turns on.
 */
public class CourseSettings {

	private final Set<ContactType> enabled;

	public CourseSettings(final Set<ContactType> enabled) {
		// EnumSet.copyOf throws on an empty plain collection, so the empty case is built apart.
		// The copy also keeps later changes to the argument out.
		this.enabled = enabled.isEmpty() ? EnumSet.noneOf(ContactType.class) : EnumSet.copyOf(enabled);
	}

	/** Whether the course turns the given part of its learning space on. */
	public boolean isEnabled(final ContactType type) {
		return enabled.contains(type);
	}

	public Set<ContactType> getEnabled() {
		// Callers get a read-only view of the set.
		return Collections.unmodifiableSet(enabled);
	}
}
