package com.lorlator.appl.manager;

/**
 * The categories of values a {@link CategorizedValueList} keeps apart: organizations, user groups and users.
 */
public enum ValueCategory {
	/**
	 * Adding or reordering constants changes their ordinal() values.
	 */
	ORG,
	USER_GROUP,
	USER
}
