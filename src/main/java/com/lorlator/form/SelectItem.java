package com.lorlator.form;

/**
 * An entry of a select list: the key it submits and the label it shows.
 */
public class SelectItem {

	/**
	 * Public and mutable; both are null until set.
	 */
	public String key;
	public String label;
}
