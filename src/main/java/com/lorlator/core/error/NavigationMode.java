package com.lorlator.core.error;

import com.lorlator.core.ContextManager;

/**
 * Made for the application's context by a session task.
 */
public class NavigationMode {

	private final ContextManager context;

	/**
	 * Keeps the context as given; nothing here reads it.
	 */
	public NavigationMode(ContextManager context) {
		this.context = context;
	}
}
