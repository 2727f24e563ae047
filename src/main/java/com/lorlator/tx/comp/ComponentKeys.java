package com.lorlator.tx.comp;

import com.lorlator.appl.reminder.Category;

/**
 * The keys components are known by.
 */
public final class ComponentKeys {

	private ComponentKeys() {
	}

	/** The key of a category: the key it is saved under. */
	public static String keyOf(Category category) {
		// A null category throws NullPointerException here.
		return category.getKey();
	}
}
