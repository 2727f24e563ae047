package com.lorlator.appl.course;

import java.io.Serializable;

/**
 * An entry of a learner's course cache: the course entry built from a transcript record, whether
 * it is enabled (its record is accessible to the learner), and the entry it is nested under, if any.
 */
public class CourseItem3 implements Serializable {

	/**
	 * Writing an instance also needs its Course2 entry to be serializable, or it fails with
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private final Course2 entry;
	private final boolean enabled;
	private final CourseItem3 parent;

	/**
	 * The entry must not be null; a missing recordKey is written into the entry itself, so every
	 * holder of it sees the change.
	 */
	public CourseItem3(final Course2 entry, final boolean enabled, final CourseItem3 parent) {
		this.entry = entry;
		this.enabled = enabled;
		this.parent = parent;
		// the cache finds its entries by their record key: the key of the entry's transcript record
		if (entry.recordKey == null) {
			entry.recordKey = entry.getKey();
		}
	}

	public static Course2 entryOf(final CourseItem3 item) {
		return item.entry;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CourseItem3 getParent() {
		return parent;
	}
}
