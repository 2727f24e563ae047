package com.lorlator.util.session;

import com.lorlator.objects.ObjectType;

/**
 * What the session keeps for the page that sets the permissions of an object: the object's id,
 * name and type, under the key the page is opened with.
 */
public class PermissionLink {

	private final String key;
	private String id;
	private String name;
	private ObjectType objectType;

	public PermissionLink(String key) {
		// Fixed when the link is made; the session keeps the link under this key, so it must not
		// change.
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}
}
