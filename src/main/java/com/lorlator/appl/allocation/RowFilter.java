package com.lorlator.appl.allocation;

/**
 * Rules that decide whether a course session is applicable, given the allocator as context.
 */
public interface RowFilter {

	/**
	 * Gets the allocator as context, so a rule can weigh the session against others.
	 */
	boolean accepts(SlotAllocator context, CourseSession course);
}
