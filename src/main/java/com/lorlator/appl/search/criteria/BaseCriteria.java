package com.lorlator.appl.search.criteria;

import com.lorlator.view.ViewContext;

/**
 * The base of the criteria of a search form: the source it draws its values from, its name and
 * the key of its label, and the value selected for it.
 */
public abstract class BaseCriteria<D> implements SearchCriteria {

	/**
	 * Static: one array shared by every criterion of every type.
	 */
	private static ViewContext[] pageContexts;

	protected final D source;
	protected final String name;
	protected final String labelKey;
	/**
	 * Null until a value is selected.
	 */
	private String selectedValue;

	protected BaseCriteria(D source, String name, String labelKey) {
		this.source = source;
		this.name = name;
		this.labelKey = labelKey;
	}

	/** The page contexts shared by the criteria; none until set. */
	public static ViewContext[] getPageContexts() {
		// Returns the array itself, so a change to an element is seen by all criteria.
		return pageContexts;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
}
