package com.lorlator.selector;

import java.io.Serializable;

/**
 * The window in which users are looked up and chosen for a field of a page, kept in the session
 * under its name: the kind of users it lists, the fields the chosen id and name go into, its title,
 * and whether several users may be chosen and whether the choice may be cleared.
 */
public class UserSelector implements Serializable {

	/**
	 * Fixed, so a selector kept in a serialised session stays readable after compatible changes.
	 * Every field is a String or boolean, so a new field must be serializable too.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String kind;
	private final String idField;
	private final String nameField;
	private final String title;
	private final boolean multiple;
	private final boolean clearable;

	public UserSelector(String name, String kind, String idField, String nameField, String title, boolean multiple,
			boolean clearable) {
		this.name = name;
		this.kind = kind;
		this.idField = idField;
		this.nameField = nameField;
		this.title = title;
		this.multiple = multiple;
		this.clearable = clearable;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getIdField() {
		return idField;
	}

	public String getNameField() {
		return nameField;
	}

	public String getTitle() {
		return title;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public boolean isClearable() {
		return clearable;
	}
}
