package com.lorlator.appl.course;

/**
 * A course named by its id, with its title, type and time zone where they are known.
 */
public class CourseInfo {

	private final String courseId;

	private final String title;

	private final String courseType;

	private final String timeZone;

	/**
	 * Leaves the course type null, so getModule returns null.
	 */
	public CourseInfo(final String courseId, final String title, final String timeZone) {
		this(courseId, title, null, timeZone);
	}

	public CourseInfo(final String courseId, final String title, final String courseType, final String timeZone) {
		this.courseId = courseId;
		this.title = title;
		this.courseType = courseType;
		this.timeZone = timeZone;
	}

	public String getCourseId() {
		return this.courseId;
	}

	public String getTitle() {
		return this.title;
	}

	public String getCourseType() {
		return this.courseType;
	}

	public String getTimeZone() {
		return this.timeZone;
	}

	/**
	 * The only mutable state; both flags start false.
	 */
	private boolean flat;

	private boolean linkedAllowed;

	/** Whether the course tree built under this policy is flat: not nested, pinned entries first. */
	public boolean isFlat() {
		return flat;
	}

	public void setFlat(final boolean flat) {
		this.flat = flat;
	}

	/** Whether entries reached through links of an open entry are taken into the course tree. */
	public boolean isLinkedAllowed() {
		return linkedAllowed;
	}

	public void setLinkedAllowed(final boolean linkedAllowed) {
		this.linkedAllowed = linkedAllowed;
	}

	/** The learning type of the course: the module whose code its course type is; null when none is. */
	public com.lorlator.appl.allocation.Module getModule() {
		if (courseType == null) {
			return null;
		}
		// INCLUDED is checked before the loop, so it wins over any other module with the same URL
		// code; the loop then takes the first match in declaration order.
		if (courseType.equals(com.lorlator.appl.allocation.Module.INCLUDED.getUrlCode())) {
			return com.lorlator.appl.allocation.Module.INCLUDED;
		}
		for (com.lorlator.appl.allocation.Module module : com.lorlator.appl.allocation.Module.values()) {
			if (courseType.equals(module.getUrlCode())) {
				return module;
			}
		}
		// Matching is exact and case-sensitive; a type no module has gives null.
		return null;
	}
}
