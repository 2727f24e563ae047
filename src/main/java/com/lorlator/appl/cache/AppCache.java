package com.lorlator.appl.cache;

import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;

/**
 * The application's cache of settings and lookups.
 */
public class AppCache {

	/** The user attribute settings of the running application. */
	public ContextSettings.UserAttributeSettings getUserAttributeSettings() {
		// The settings are read from the current context on each call; nothing is kept here.
		return ContextManager.current().getUserAttributeSettings();
	}
}
