package com.lorlator.appl.organization;

import com.lorlator.element.Element2;
import com.lorlator.element.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The levels of a LevelSorter as the data of a list entry.
 */
final class LevelData {

	private LevelData() {
	}

	/**
	 * Members come out in the map's iteration order; for a LevelSorter that is userLevel, then
	 * level.
	 */
	static Element2 of(Map<String, Integer> levels) {
		List<JsonNode> members = new ArrayList<>();
		for (Map.Entry<String, Integer> level : levels.entrySet()) {
			members.add(new JsonNode(level.getKey(), Element2.ofNumber(level.getValue())));
		}
		return Element2.ofMembers(members);
	}
}
