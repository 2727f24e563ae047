package com.lorlator.dao.content;

import com.lorlator.dao.binding.FieldLabel;

/**
 * The fields of an HTML widget's language bundle: its title and its body, one value each.
 */
public enum HtmlWidgetKey implements FieldDef {
	TITLE("title"),
	BODY("body");

	private final FieldLabel descriptor;

	HtmlWidgetKey(String name) {
		// The name is wrapped in a FieldLabel, and getName reads it back from it.
		this.descriptor = new FieldLabel(name);
	}

	/** The descriptor of the field: the key its value is submitted under. */
	public FieldLabel descriptor() {
		return descriptor;
	}

	@Override
	public String getName() {
		return descriptor.getName();
	}

	@Override
	public boolean isNested() {
		return false;
	}

	/** The fields with a single value. */
	public static HtmlWidgetKey[] singleKeys() {
		// Every field has a single value, so this and fieldValues() return the same keys, as a
		// fresh array each call.
		return values();
	}

	/** Every field. */
	public static HtmlWidgetKey[] fieldValues() {
		return values();
	}
}
