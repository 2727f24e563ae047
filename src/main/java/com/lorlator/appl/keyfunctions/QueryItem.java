package com.lorlator.appl.keyfunctions;

/**
 * A role an email template has a version for: the role's id and its label.
 */
public class QueryItem {

	public final int roleId;
	/**
	 * The label can be replaced; the role id is fixed once made.
	 */
	public String label;

	public QueryItem(int roleId, String label) {
		this.roleId = roleId;
		this.label = label;
	}
}
