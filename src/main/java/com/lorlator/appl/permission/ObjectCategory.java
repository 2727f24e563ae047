package com.lorlator.appl.permission;

/**
 * Whether a permission's object is a permission template or an object of another type.
 */
public enum ObjectCategory {
	/**
	 * Permission passes the category on unchanged to the permissions it builds.
	 */
	TEMPLATE_OBJECT_TYPE,
	NON_TEMPLATE_OBJECT_TYPE
}
