package com.lorlator.dao.content;

import com.lorlator.dao.binding.FieldLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a test's language bundle: its title, summary and detail, submitted with its texts,
 * its note, kept beside them, and the title and value of each of its items, kept under the item's
 * key.
 */
public enum TestKey implements FieldDef {
	TITLE("title", false, true),
	SUMMARY("summary", false, true),
	DETAIL("detail", false, true),
	NOTE("note", false, false),
	ITEM_TITLE("item_title", true, true),
	ITEM_VALUE("item_value", true, true);

	private final FieldLabel descriptor;
	private final boolean nested;
	private final boolean submitted;

	TestKey(String name, boolean nested, boolean submitted) {
		this.descriptor = new FieldLabel(name);
		this.nested = nested;
		this.submitted = submitted;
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

	/** The submitted fields with a single value. */
	public static List<TestKey> singleKeys() {
		return select(false);
	}

	/** The fields with a value per item. */
	public static List<TestKey> listKeys() {
		return select(true);
	}

	/** Every field. */
	public static TestKey[] fieldValues() {
		return values();
	}

	private static List<TestKey> select(boolean nested) {
		// A new list on every call, in declaration order: singleKeys gives TITLE, SUMMARY, DETAIL
		// and listKeys gives ITEM_TITLE, ITEM_VALUE.
		final List<TestKey> keys = new ArrayList<TestKey>();
		for (final TestKey key : values()) {
			// Only submitted fields count, so NOTE is in neither list and only in fieldValues.
			if (key.submitted && key.nested == nested) {
				keys.add(key);
			}
		}
		return keys;
	}
}
