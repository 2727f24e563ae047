package com.lorlator.dao.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a test's language bundle: its title, description and duration, submitted with its
 * texts, its support contact, kept beside them, and the label and note of each of its items, kept
 * under the item's key.
 */
public enum TestField implements DaoEntity {

	TITLE("title", false, true),
	DESCRIPTION("description", false, true),
	DURATION("duration", false, true),
	/**
	 * SUPPORT_CONTACT is the one field not submitted. Neither singleValued nor multiValued lists
	 * it; allFields does.
	 */
	SUPPORT_CONTACT("support_contact", false, false),
	ITEM_LABEL("item_label", true, true),
	ITEM_NOTE("item_note", true, true);

	/**
	 * The name is kept as a FieldLabel, and getName answers its key.
	 */
	private final FieldLabel label;
	private final boolean multiValued;
	private final boolean submitted;

	TestField(String name, boolean multiValued, boolean submitted) {
		this.label = new FieldLabel(name);
		this.multiValued = multiValued;
		this.submitted = submitted;
	}

	public FieldLabel getLabel() {
		return label;
	}

	@Override
	public String getName() {
		return label.getKey();
	}

	@Override
	public boolean isMultiValued() {
		return multiValued;
	}

	@Override
	public boolean isRawText() {
		return false;
	}

	@Override
	public boolean isLocalized() {
		return true;
	}

	@Override
	public TextCell createCell(String language, String value, String key) {
		return new TextCell(language, value, key);
	}

	public static TestField[] allFields() {
		return values();
	}

	/** The submitted fields with a single text. */
	public static List<TestField> singleValued() {
		// This gives TITLE, DESCRIPTION and DURATION, in declaration order.
		return select(false);
	}

	/** The fields with a text per item. */
	public static List<TestField> multiValued() {
		// This gives ITEM_LABEL and ITEM_NOTE, in declaration order.
		return select(true);
	}

	private static List<TestField> select(boolean multiValued) {
		// A new list is made on each call, so callers may change it.
		final List<TestField> fields = new ArrayList<TestField>();
		for (final TestField field : values()) {
			// A field must be submitted and must match the wanted multiplicity.
			if (field.submitted && field.multiValued == multiValued) {
				fields.add(field);
			}
		}
		return fields;
	}
}
