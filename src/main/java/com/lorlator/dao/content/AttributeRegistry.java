package com.lorlator.dao.content;

import com.lorlator.dao.binding.FieldLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a catalog's language bundle: its title and its description, one value each.
 */
public enum AttributeRegistry implements FieldDef {
	TITLE("title"),
	DESCRIPTION("description");

	private final FieldLabel field;

	AttributeRegistry(String name) {
		this.field = new FieldLabel(name);
	}

	/** The key the field's value is submitted under. */
	public FieldLabel getField() {
		return field;
	}

	@Override
	public String getName() {
		return field.getName();
	}

	@Override
	public boolean isNested() {
		// Each field holds one plain value, never a nested group.
		return false;
	}

	/** The names the fields' values are submitted under. */
	public static List<String> names() {
		// Names come in declaration order: title, then description.
		final List<String> names = new ArrayList<String>();
		for (final AttributeRegistry each : values()) {
			names.add(each.getName());
		}
		return names;
	}

	/** Every field. */
	public static AttributeRegistry[] fields() {
		// values() returns a fresh copy on each call, so a caller changing the array affects no
		// one else.
		return values();
	}
}
