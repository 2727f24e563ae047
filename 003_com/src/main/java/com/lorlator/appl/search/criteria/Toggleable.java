package com.lorlator.appl.search.criteria;

/**
 * Enables or disables search criteria.
 *
 *
 */
public interface Toggleable {

	/**
	 * Enables control over whether or not the criterion is active or not
	 *
	 * @return true if enabled
	 */
	boolean isEnabled();

	/**
	 * Sets whether or not the criterion is enabled
	 *
	 * @param enabled true to enable the criterion
	 */
	void setEnabled(boolean enabled);

}
