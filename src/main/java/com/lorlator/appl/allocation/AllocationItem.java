package com.lorlator.appl.allocation;

import com.lorlator.appl.CourseItem;

/**
 * An item of a module that is no session: an allocated unit of the module, which may be archived.
 */
public class AllocationItem extends CourseItem {

	/**
	 * This is not a constructor argument; it is false until setArchived is called.
	 */
	private boolean archived;

	public AllocationItem(final String courseId, final String id, final String code, final EnrollmentStatus status) {
		super(courseId, id, code, status);
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(final boolean archived) {
		this.archived = archived;
	}
}
