package com.lorlator.appl.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Class to store lists of related but delinated and categorized values. 
 */
public final class CategorizedValueList {

	private final String name;

	// One list of values for each ValueCategory
	private final Map<ValueCategory, List<String>> valuesByType;

	public CategorizedValueList(String name) {
		this.name = name;
		this.valuesByType = new HashMap<ValueCategory, List<String>>();
		// Every status gets an empty list up front, so getValuesByCategory has an entry for each.
		for (ValueCategory type : ValueCategory.values()) {
			this.valuesByType.put(type, new ArrayList<String>());
		}
	}

	public void addValue(ValueCategory type, String value) {
		// Do nothing if the type is not defined or the specified value is already in the list.
		if (this.valuesByType.get(type) == null || this.valuesByType.get(type).contains(value)) {
			return;
		}
		this.valuesByType.get(type).add(value);
	}

	public String getName() {
		return name;
	}

	public Map<ValueCategory, List<String>> getValuesByCategory() {
		// Returns the live map, so callers can change the lists directly and skip the duplicate
		// check.
		return valuesByType;
	}
}
