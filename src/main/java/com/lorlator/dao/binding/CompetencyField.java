/*
 * Lists the four fields of a competency's language bundle and gives each the traits a DaoEntity
 * field must report. Two fields hold one text and two hold one text per item key; the multiValued
 * flag set in each constant decides which. singleValued and multiValued split the constants by
 * that flag.
 */
package com.lorlator.dao.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a competency's language bundle: its title and description, and the label and note
 * of each of its items, kept under the item's key.
 */
public enum CompetencyField implements DaoEntity {

	TITLE("title", false),
	DESCRIPTION("description", false),
	ITEM_LABEL("item_label", true),
	ITEM_NOTE("item_note", true);

	private final FieldLabel label;
	private final boolean multiValued;

	CompetencyField(String name, boolean multiValued) {
		this.label = new FieldLabel(name);
		this.multiValued = multiValued;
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

	public static CompetencyField[] allFields() {
		return values();
	}

	public static List<CompetencyField> singleValued() {
		return select(false);
	}

	public static List<CompetencyField> multiValued() {
		return select(true);
	}

	/**
	 * Walks values() in declaration order, so singleValued gives TITLE and DESCRIPTION, and
	 * multiValued gives ITEM_LABEL and ITEM_NOTE. Each call builds a new list that the caller may
	 * change.
	 */
	private static List<CompetencyField> select(boolean multiValued) {
		final List<CompetencyField> fields = new ArrayList<CompetencyField>();
		for (final CompetencyField field : values()) {
			if (field.multiValued == multiValued) {
				fields.add(field);
			}
		}
		return fields;
	}
}
