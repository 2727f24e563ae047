package com.lorlator.appl.permission;

import java.util.Map;

/**
 * The permissions a user has on the objects of one type, as maps of each permission id to itself: the objects
 * assigned to the user, and those the user holds edit rights on.
 */
public class PermissionMaps {

	private final Map<String, String> assigned;
	private final Map<String, String> held;

	public PermissionMaps(Map<String, String> assigned, Map<String, String> held) {
		this.assigned = assigned;
		this.held = held;
	}

	public Map<String, String> getAssigned() {
		return this.assigned;
	}

	public Map<String, String> getHeld() {
		return this.held;
	}
}
