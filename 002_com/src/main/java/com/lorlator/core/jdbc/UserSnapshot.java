/*
 * Mutable holder grouping one user's preferences, roles, name and integer-keyed labels.
 */
package com.lorlator.core.jdbc;

import com.lorlator.appl.user.UserPreferences;
import com.lorlator.appl.user.search.UserRole;

import java.util.Map;

class UserSnapshot {
	UserPreferences user;
	UserRole[] roles;
	String name;
	Map<Integer, String> labels;
}
