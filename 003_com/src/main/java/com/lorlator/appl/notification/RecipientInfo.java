/*
 * Mutable holder for one recipient entry; all four fields are public and set by the constructor.
 */
package com.lorlator.appl.notification;

public class RecipientInfo {

	public int priority;

	public String label;

	public String code;

	public String description;

	/**
	 * Creates a new instance.
	 */
	public RecipientInfo(int p, String l, String c, String d, boolean isAdminType) {
		this.priority = p;
		this.label = l;
		this.code = c;
		this.description = d;
	}

}
