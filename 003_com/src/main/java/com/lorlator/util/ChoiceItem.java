/*
 * Immutable, serializable choice holding a label, a value and an id, plus a shared Guava function
 * that pulls out the value.
 */
package com.lorlator.util;

import com.google.common.base.Function;

import java.io.Serializable;

public final class ChoiceItem implements Serializable {

	private static final long serialVersionUID = -6862801818069385460L;
	public static final Function<ChoiceItem, String> VALUE_FUNCTION = new ValueExtractor();	
	public final String label;
	public final String value;
	public final String id;
	public final boolean extended;

	/**
	 * The value doubles as the id, and the item is marked not extended.
	 */
	public ChoiceItem(String label, String value) {
		this(label, value, value, false);
	}
	
	/**
	 * Taking an explicit id marks the item extended.
	 */
	public ChoiceItem(String id, String label, String value) {
		this(id, label, value, true);
	}
	
	public ChoiceItem(String id, String label, String value, boolean extended) {
		this.id = id;
		this.label = label;
		this.value = value;
		this.extended = extended;
	}
}
