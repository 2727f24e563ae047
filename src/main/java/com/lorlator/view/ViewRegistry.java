package com.lorlator.view;

/**
 * The registry of the application's views; one for the application.
 */
public final class ViewRegistry {

	/**
	 * Built when the class is loaded, so getInstance never returns null and needs no locking.
	 */
	private static final ViewRegistry INSTANCE = new ViewRegistry();

	private ViewRegistry() {
	}

	public static ViewRegistry getInstance() {
		return INSTANCE;
	}
}
