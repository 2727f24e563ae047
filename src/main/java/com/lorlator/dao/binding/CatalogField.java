package com.lorlator.dao.binding;

import java.util.Arrays;
import java.util.List;

/**
 * The fields of a catalog's language bundle: its title and its description, one text each.
 */
public enum CatalogField implements DaoEntity {

	TITLE("title"),
	DESCRIPTION("description");

	private final FieldLabel textField;

	CatalogField(String name) {
		// The field's name is the key of its text field, so getName and getTextField().getKey()
		// always agree.
		this.textField = new FieldLabel(name);
	}

	/** The key the field's text is submitted under. */
	public FieldLabel getTextField() {
		return textField;
	}

	@Override
	public String getName() {
		return textField.getKey();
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

	public static CatalogField[] allFields() {
		return values();
	}

	/** The fields with a submitted text: every one. */
	public static List<CatalogField> textFields() {
		// Arrays.asList gives a fixed-size list over a fresh array: set works, add and remove
		// throw.
		return Arrays.asList(values());
	}
}
