package com.lorlator.util.permission;

import com.lorlator.objects.ObjectType;

/**
 * The permission of a record to be created from a page: the object, its bundle, its type and parent, and
 * the label it is shown with.
 */
public class PermissionRecord {

	private final String key;
	private String objectId;
	private String bundleId;
	private ObjectType type;
	private String parentId;
	private ObjectType parentType;
	private String label;

	/**
	 * The key is fixed here. Every other field stays null until its setter is called.
	 */
	public PermissionRecord(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public ObjectType getType() {
		return type;
	}

	public void setType(ObjectType type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ObjectType getParentType() {
		return parentType;
	}

	public void setParentType(ObjectType parentType) {
		this.parentType = parentType;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
