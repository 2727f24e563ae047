package com.lorlator.model.page;

/**
 * A user a page names (creator, owner, reviewer...): the id, and the name looked up for it.
 */
public class UserRef {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Null until set; the name is filled in apart from the id.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
