package com.lorlator.competency.model;

import java.util.function.Predicate;

/**
 * A competency level of a certification path: its id, name and level, and the key of its place in
 * the path.
 */
public class CompetencyItem {

	private final String id;
	private final String key;
	private final String name;
	/**
	 * The level is kept as given; no range is checked.
	 */
	private final int level;

	public CompetencyItem(String id, String key, String name, int level) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.level = level;
	}

	/** Matches the item of the given competency id. */
	public static Predicate<CompetencyItem> matching(String competencyId) {
		// A null competencyId matches no item. An item whose id is null throws
		// NullPointerException when tested.
		return item -> item.id.equals(competencyId);
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}
}
