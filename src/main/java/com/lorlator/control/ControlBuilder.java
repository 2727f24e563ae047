package com.lorlator.control;

import com.lorlator.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a lookup control a page puts on a form: the category of the things looked up,
 * the form fields the chosen ids and names go back to, whether several may be chosen, whether
 * one must be, the rows of the list and the labels of its entries. A page registers it with the
 * user's session under its sequence number, where the lookup window's requests find it.
 */
public class ControlBuilder extends BaseConfig {

	private static final long serialVersionUID = 1L;

	private String category;
	private boolean required;
	/**
	 * Starts at 1. setRows takes any value without a check.
	 */
	private int rows = 1;
	/**
	 * Never null: it starts empty, and setLabels copies, failing on a null list.
	 */
	private List<String> labels = new ArrayList<String>();

	public ControlBuilder(final int seq) {
		super(seq);
	}

	/** The id of the control on the page: its kind and its sequence number. */
	public String getControlId() {
		// id is BaseConfig's field. Where it is 3, this gives "lookup3", or "record3" and
		// "toggle3" in the subclasses that override the type.
		return getControlType() + id;
	}

	/** The kind of the control. */
	public String getControlType() {
		return "lookup";
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public String getFieldName() {
		return getIdFieldName();
	}

	public void setFieldName(final String fieldName) {
		setIdFieldName(fieldName);
	}

	public String getDescriptionField() {
		return getTextFieldName();
	}

	public void setDescriptionField(final String descriptionField) {
		setTextFieldName(descriptionField);
	}

	public boolean isMultiple() {
		return isMultiSelect();
	}

	public void setMultiple(final boolean multiple) {
		setMultiSelect(multiple);
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(final int rows) {
		this.rows = rows;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(final List<String> labels) {
		// Copied, so later changes to the caller's list don't reach the builder. getLabels, by
		// contrast, hands out this list itself.
		this.labels = new ArrayList<String>(labels);
	}
}
