package com.lorlator.core.index.module;

/**
 * The screen a search of learning objects is made for, which sets the fields it searches.
 */
public enum SearchField {

	/**
	 * The only screen a search can be made for.
	 */
	LEARNING_MODULE_MANAGER
}
