package com.lorlator.appl.organization;

import com.lorlator.appl.user.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The levels an organization of the tree is shown at for a user: the user's own level and the
 * level of the organization relative to the user's organizations (below them one more, above one
 * less).
 */
public class LevelSorter {

	private final String organizationId;
	private final Map<String, Integer> levels = new LinkedHashMap<>();

	public LevelSorter(String organizationId) {
		this.organizationId = organizationId;
	}

	public void setLevels(User user, int userLevel, int level) {
		// Cleared first so the map always holds exactly the two keys, in insertion order.
		levels.clear();
		levels.put("userLevel", userLevel);
		levels.put("level", level);
	}

	/**
	 * The live map is returned; changes by the caller show in later reads.
	 */
	public Map<String, Integer> getLevels() {
		return levels;
	}

	public String getOrganizationId() {
		return organizationId;
	}
}
