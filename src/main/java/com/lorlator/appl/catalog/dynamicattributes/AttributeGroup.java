package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The areas of the pages a dynamic attribute may be shown in.
 */
public enum AttributeGroup {
	/** The description of a course on its catalog page. */
	CATALOG_COURSE_DESCRIPTION,
	/** The enrollment information asked for when learners are enrolled. */
	ENROLLMENT_INFO,
	/** The fields of a group enrollment. */
	GROUP_ENROLLMENT
}
