/*
 * Keeps one duplicate-free list of strings per ValueCategory under a name; the constructor creates
 * an empty list for every category up front.
 */
package com.lorlator.appl.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategorizedStringLists {
	private final String name;
	private final Map<ValueCategory, List<String>> listsByCategory;

	public CategorizedStringLists(String name) {
		this.name = name;
		this.listsByCategory = new HashMap<ValueCategory, List<String>>();

		for (ValueCategory category : ValueCategory.values()) {
			this.listsByCategory.put(category, new ArrayList<String>());
		}
	}

	public void addEntry(ValueCategory category, String entry) {
		// A repeated entry is dropped, so each list keeps its first-insertion order with no
		// duplicates; the null check only skips a category with no list.
		if (listsByCategory.get(category) != null && listsByCategory.get(category).contains(entry) == false)
			listsByCategory.get(category).add(entry);
	}

	public String getName() {
		return name;
	}

	public Map<ValueCategory, List<String>> getListsByCategory() {
		return listsByCategory;
	}
}
