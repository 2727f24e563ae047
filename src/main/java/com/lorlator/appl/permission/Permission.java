package com.lorlator.appl.permission;

import com.lorlator.appl.permission.key.PermissionKey;
import com.lorlator.objects.ObjectType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A permission on an object (table permissions): who may reach the object at an access level
 * (1 to see it, 2 to change it), written as criteria, and the template the permission is kept in,
 * if any. A template is an object of its own (PERMISSION_TEMPLATE_SETUP, its id) whose permission
 * holds the criteria; objects with the same criteria share it. The criteria hash tells templates
 * of the same criteria apart from others (it is the template's owner).
 */
public class Permission {

	private final ObjectType objectType;
	private final String objectId;
	private final int accessLevel;
	private final String criteria;
	private final ObjectCategory kind;
	/**
	 * Not final: assignTemplate sets it after construction.
	 */
	private String templateId;

	public Permission(ObjectType objectType, String objectId, int accessLevel, String criteria, String templateId, ObjectCategory kind) {
		this.objectType = objectType;
		this.objectId = objectId;
		this.accessLevel = accessLevel;
		this.criteria = criteria;
		this.templateId = templateId;
		this.kind = kind;
	}

	public ObjectType getObjectType() {
		return objectType;
	}

	public String getObjectId() {
		return objectId;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public String getCriteria() {
		return criteria;
	}

	public ObjectCategory getKind() {
		return kind;
	}

	public String getTemplateId() {
		return templateId;
	}

	/** The hash of the criteria. */
	public Integer getCriteriaHash() {
		// A null criteria hashes to 0. String hashes can collide, so equal hashes don't prove
		// equal criteria; matches compares the strings themselves.
		return criteria == null ? 0 : criteria.hashCode();
	}

	/** The owner of the template the permission goes to: its criteria hash. */
	public Integer getOwnerId() {
		// Same value as getCriteriaHash, so templates with the same criteria share an owner.
		return getCriteriaHash();
	}

	/** Puts the permission in the given template; the permission itself is returned. */
	public Permission assignTemplate(String templateId) {
		// Changes this instance in place; it is returned for chaining.
		this.templateId = templateId;
		return this;
	}

	/** Whether the other permission gives the same access to the same people. */
	public boolean isEquivalentTo(Permission other) {
		// Unlike matches, the access level must agree too; two null criteria count as equal.
		return other != null && accessLevel == other.accessLevel && Objects.equals(criteria, other.criteria);
	}

	/** Whether the other permission has the same criteria (a template of it serves this one). */
	public boolean matches(Permission other) {
		return other != null && Objects.equals(criteria, other.criteria);
	}

	/**
	 * The permissions the template of the given id holds with these criteria for the objects of the
	 * given type at the given level (the template being the object of the owner type and level).
	 */
	public List<Permission> derive(String templateId, ObjectType type, int level, ObjectType ownerType, int ownerLevel,
			ObjectCategory category) {
		return buildObjectPermissions(templateId, type, level, ownerType, ownerLevel, category);
	}

	/**
	 * The permission, with these criteria, that the template of the given id holds for the objects
	 * of the given type at the given level (the template being the object of the owner type and
	 * level; for the template's own permission, type and owner type are the same).
	 */
	public List<Permission> buildObjectPermissions(String templateId, ObjectType type, int level, ObjectType ownerType,
			int ownerLevel, ObjectCategory category) {
		// One permission whose object id and template id are both the template's id; the list
		// can't be changed.
		return Collections.singletonList(new Permission(type, templateId, level, criteria, templateId, category));
	}

	/** The keys by which the template of the given id is reached for the objects of the given type at the level. */
	public List<String> buildTemplateLinks(String templateId, int level, ObjectType type) {
		// A single key of the template id, type and level, as PermissionKey builds it.
		return Collections.singletonList(new PermissionKey(templateId, type, level).getKey());
	}

	/** The keys of the permission's own object at its level, which then reach its template. */
	public List<String> getRelatedEntries() {
		// A modifiable list, so callers may add more keys.
		List<String> keys = new ArrayList<>();
		keys.add(new PermissionKey(objectId, objectType, accessLevel).getKey());
		return keys;
	}
}
