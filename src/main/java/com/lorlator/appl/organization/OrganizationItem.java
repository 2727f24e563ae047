package com.lorlator.appl.organization;

import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;

/**
 * A row of an organization listing: the organization, whether it is assigned to the listing's
 * user, the level it is shown at, and the organization attributes the listing shows.
 */
public class OrganizationItem {

	private final String id;
	private final String name;
	private final String code;
	private final String path;
	private final boolean assigned;
	private final int level;
	private final AttributeSet attributes;

	/**
	 * level is stored as given; OrganizationItemFunction passes the user's level, or one more for
	 * organizations not assigned.
	 */
	public OrganizationItem(String id, String name, String code, String path, boolean assigned, int level, AttributeSet attributes) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.path = path;
		this.assigned = assigned;
		this.level = level;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getPath() {
		return path;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public int getLevel() {
		return level;
	}

	public AttributeSet getAttributes() {
		return attributes;
	}
}
