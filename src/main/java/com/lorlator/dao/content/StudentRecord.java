package com.lorlator.dao.content;

import com.lorlator.dao.binding.FieldLabel;

/**
 * The fields of a job profile's language bundle: its title and its body, one value each.
 */
public enum StudentRecord implements FieldDef {
	TITLE("title"),
	BODY("body");

	private final FieldLabel descriptor;

	/**
	 * The label carries the key the value is submitted under, so renaming a constant leaves the
	 * key unchanged.
	 */
	StudentRecord(String name) {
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
	public static StudentRecord[] singleKeys() {
		// Every field has a single value, so this and fieldValues give the same fields.
		return values();
	}

	/** Every field. */
	public static StudentRecord[] fieldValues() {
		return values();
	}
}
