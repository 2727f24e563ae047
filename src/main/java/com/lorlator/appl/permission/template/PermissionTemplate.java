package com.lorlator.appl.permission.template;

import com.google.common.base.Function;

/**
 * A permission template: a set of permissions kept under its id, name and code, which objects
 * are given together. A template made for one object (or permission level) carries its id.
 */
public class PermissionTemplate {

	/** The id of a template. */
	public static final Function<PermissionTemplate, String> TO_ID = new Function<PermissionTemplate, String>() {
		// A Guava Function, for turning collections of templates into their ids.
		@Override
		public String apply(final PermissionTemplate template) {
			return template.getId();
		}
	};

	private final String id;
	private final String name;
	private final String code;
	private final boolean active;
	private final Integer objectId;
	/**
	 * The only field that can change after construction.
	 */
	private Integer criteriaHash;

	public PermissionTemplate(final String id, final String name, final String code, final boolean active, final Integer objectId) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.active = active;
		this.objectId = objectId;
		// Starts equal to the object id and stays so until setCriteriaHash runs; both are null for
		// a template made for no single object.
		this.criteriaHash = objectId;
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

	public boolean isActive() {
		return active;
	}

	public Integer getObjectId() {
		return objectId;
	}

	/** The hash of the criteria of the template's permission, as last stored (at first its owner). */
	public Integer getCriteriaHash() {
		return criteriaHash;
	}

	public void setCriteriaHash(final Integer criteriaHash) {
		this.criteriaHash = criteriaHash;
	}
}
