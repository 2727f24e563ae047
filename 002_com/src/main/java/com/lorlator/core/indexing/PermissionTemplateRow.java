/*
 * Plain data holder for one permission template row: key, title, description, a NavItem type and a
 * note, each read and written through getters and setters. The protected constructor leaves
 * creation to this package and subclasses, such as PermissionTemplateRowMapper.
 */
package com.lorlator.core.indexing;

import com.lorlator.appl.allocation.NavItem;

public class PermissionTemplateRow {
	private String key;
	private String title;
	private String description;
	private NavItem type;
	private String note;
	
	protected PermissionTemplateRow() {
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public NavItem getType() {
		return type;
	}
	public void setType(NavItem type) {
		this.type = type;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
}
