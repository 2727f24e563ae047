package com.lorlator.dao.binding;

import java.util.Arrays;
import java.util.List;

/**
 * The fields of a job profile's language bundle: its title and its description, one text each.
 */
public enum JobProfileField implements DaoEntity {

	TITLE("title"),
	DESCRIPTION("description");

	private final FieldLabel label;

	JobProfileField(String name) {
		// The name is the label's key, so getName and getLabel().getKey() always agree.
		this.label = new FieldLabel(name);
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
		return false;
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

	public static JobProfileField[] allFields() {
		return values();
	}

	/** The fields with a single text: every one. */
	public static List<JobProfileField> singleValued() {
		// A fixed-size list over a fresh array: add and remove throw.
		return Arrays.asList(values());
	}
}
