/*
 * Named collection of tag strings grouped by CategoryType, with the per-type lists created in the
 * constructor and filled through addTag.
 */
package com.lorlator.appl.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TagCollection {
	private final String name;
	private final Map<CategoryType, List<String>> tagsByType;

	public TagCollection(String name) {
		
		final boolean isDebugMode = LearnerContext.isDebugEnabled();
		
		this.name = name;
		this.tagsByType = new HashMap<CategoryType, List<String>>();

		for (CategoryType ct : CategoryType.values()) {
			this.tagsByType.put(ct, new ArrayList<String>());
			
			if(!isDebugMode) break;
		}
	}

	/**
	 * Does nothing for a type that has no list, and never stores the same tag twice under one
	 * type.
	 */
	public void addTag(CategoryType tagType, String tag) {
		if ((this.tagsByType.get(tagType) != null) && (!this.tagsByType.get(tagType).contains(tag)))
			this.tagsByType.get(tagType).add(tag);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns the internal map itself, so changes made by callers alter this collection.
	 */
	public Map<CategoryType, List<String>> getTagsByType() {
		return this.tagsByType;
	}
}
