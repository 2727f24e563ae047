package com.lorlator.config;

import java.io.Serializable;

/**
 * A named (or numbered) set of options; the subclasses hold the options.
 */
public abstract class BaseConfig implements Serializable {

	/**
	 * Stored forms of every subclass depend on this value; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 5086417339052542372L;

	protected final String name;
	protected final int id;

	protected BaseConfig(String name) {
		this.name = name;
		// A config made by name has no number, so id is always -1.
		this.id = -1;
	}

	protected BaseConfig(int id) {
		// A numbered config is named by its number, e.g. id 42 gives the name "42".
		this.name = String.valueOf(id);
		this.id = id;
	}

	/*
	 * The options of a lookup window a form opens: the form and its fields the chosen ids and
	 * names go back to, the window's title, whether several may be chosen, the ones chosen so far,
	 * and whether the window closes once one is chosen.
	 */
	private String formName;
	private String idFieldName;
	private String textFieldName;
	private String title;
	private boolean multiSelect;
	/**
	 * The window closes after a choice unless this is turned off.
	 */
	private boolean autoClose = true;
	private java.util.List<String> selected = new java.util.ArrayList<String>();

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public String getTextFieldName() {
		return textFieldName;
	}

	public void setTextFieldName(String textFieldName) {
		this.textFieldName = textFieldName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isAutoClose() {
		return autoClose;
	}

	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	public java.util.List<String> getSelected() {
		// The live list: changes made through it change this config.
		return selected;
	}

	public void setSelected(java.util.List<String> selected) {
		// Null becomes an empty list, so getSelected() never returns null.
		this.selected = selected == null ? new java.util.ArrayList<String>() : selected;
	}
}
