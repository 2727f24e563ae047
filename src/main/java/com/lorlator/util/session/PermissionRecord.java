package com.lorlator.util.session;

import com.lorlator.objects.ObjectType;

/**
 * The object whose permissions are being edited from a page, kept in the session under the key of
 * the page: the object and its name, or the template, code and type of the object.
 */
public class PermissionRecord implements SessionEditor {

	private static final long serialVersionUID = 1L;

	private final String key;
	/**
	 * Transient, so it is not written when the session is serialized: after a restore it is null,
	 * while the name, template, code and type are kept.
	 */
	private transient Object target;
	private String name;
	private String templateId;
	private String objectCode;
	private ObjectType objectType;

	/**
	 * The key is the page's session key and never changes. The other fields stay null until set.
	 */
	public PermissionRecord(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getObjectCode() {
		return objectCode;
	}

	public void setObjectCode(String objectCode) {
		this.objectCode = objectCode;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}
}
