package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.EnrollmentStatus;

import java.util.List;

/**
 * The section of a container of courses (a learning path) as the catalog shows it: a section
 * whose entries are the courses (and their sessions) of the container, in order.
 */
public class ContainerItem extends CourseSession {

	private static final long serialVersionUID = 1L;

	private final List<CourseItem> children;

	public ContainerItem(final String id, final String parentId, final EnrollmentStatus status, final List<CourseItem> children) {
		super(id, parentId, status);
		// The list is kept as given, not copied, so later changes to it show through getChildren.
		this.children = children;
	}

	/** The entries of the container: each names a module and, where one is set, its session. */
	public List<CourseItem> getChildren() {
		return children;
	}
}
