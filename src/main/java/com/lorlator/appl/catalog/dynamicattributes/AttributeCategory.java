package com.lorlator.appl.catalog.dynamicattributes;

/**
 * A screen that shows dynamic attributes as search criteria: the learning module manager.
 */
public enum AttributeCategory {

	/**
	 * The only screen defined; callers pass it to AttributeIdList.getAttributes.
	 */
	LEARNING_MODULE_MANAGER
}
