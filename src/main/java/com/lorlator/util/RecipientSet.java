package com.lorlator.util;

import com.lorlator.appl.display2.RecipientType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recipients of a notice: by the type of recipient, the names of the users it goes to.
 */
public class RecipientSet {

	/**
	 * EnumMap keeps its keys in the enum's declaration order; that order is the one getTypes
	 * returns.
	 */
	private final Map<RecipientType, List<String>> names = new EnumMap<RecipientType, List<String>>(RecipientType.class);

	public void add(RecipientType type, String name) {
		List<String> list = names.get(type);
		if (list == null) {
			list = new ArrayList<String>();
			names.put(type, list);
		}
		// Duplicate names are kept and added in order.
		list.add(name);
	}

	/** The types that have recipients, in their order. */
	public Set<RecipientType> getTypes() {
		// This is the map's live key view: removing a type from it drops that type's names.
		return names.keySet();
	}

	public List<String> getNames(RecipientType type) {
		final List<String> list = names.get(type);
		// Returns the stored list itself. An unknown type gives the shared immutable empty list.
		return list == null ? Collections.<String>emptyList() : list;
	}
}
