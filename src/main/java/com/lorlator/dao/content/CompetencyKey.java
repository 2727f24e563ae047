package com.lorlator.dao.content;

import com.lorlator.dao.binding.FieldLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a competency's language bundle: its title and summary, one value each, and the
 * title and value of each of its items, kept under the item's key.
 */
public enum CompetencyKey implements FieldDef {
	TITLE("title", false),
	SUMMARY("summary", false),
	/**
	 * One value per item, kept under the item's key, so these are nested.
	 */
	ITEM_TITLE("item_title", true),
	ITEM_VALUE("item_value", true);

	private final FieldLabel descriptor;
	private final boolean nested;

	CompetencyKey(String name, boolean nested) {
		this.descriptor = new FieldLabel(name);
		this.nested = nested;
	}

	/** The descriptor of the field: the key (or the prefix of the keys) its values are submitted under. */
	public FieldLabel descriptor() {
		return descriptor;
	}

	@Override
	public String getName() {
		return descriptor.getName();
	}

	@Override
	public boolean isNested() {
		return nested;
	}

	/** The fields with a single value. */
	public static List<CompetencyKey> singleKeys() {
		// TITLE and SUMMARY, in declaration order.
		return select(false);
	}

	/** The fields with a value per item. */
	public static List<CompetencyKey> listKeys() {
		return select(true);
	}

	/** Every field. */
	public static CompetencyKey[] fieldValues() {
		return values();
	}

	/**
	 * The keys whose nested flag equals the argument, in declaration order; a new list each call,
	 * so callers may change it.
	 */
	private static List<CompetencyKey> select(boolean nested) {
		final List<CompetencyKey> keys = new ArrayList<CompetencyKey>();
		for (final CompetencyKey key : values()) {
			if (key.nested == nested) {
				keys.add(key);
			}
		}
		return keys;
	}
}
