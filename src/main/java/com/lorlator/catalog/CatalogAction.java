package com.lorlator.catalog;

import java.util.ResourceBundle;

/**
 * What the session editor did last, told back to the user when the editor shows again: a session
 * made, copied, saved or deleted.
 */
public enum CatalogAction {
	SESSION_CREATED,
	SESSION_CLONED,
	SESSION_SAVED,
	SESSION_DELETED;

	/** The message telling of the action, from the resources (key "catalogAction." and the name). */
	public String getMessage(ResourceBundle bundle) {
		// The key is "catalogAction." plus the constant's name, e.g.
		// "catalogAction.SESSION_SAVED", so renaming a constant changes its key.
		return bundle.getString("catalogAction." + name());
	}
}
