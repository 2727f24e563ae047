package com.lorlator.objects;

import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.appl.permission.JobProfilePermissions;
import com.lorlator.appl.permission.PermissionClause;
import com.lorlator.appl.permission.UserPermissions;
import com.lorlator.dao.appl.permission.ObjectPermissionDao;

/**
 * The kinds of object permissions are granted on. Some kinds live inside a
 * container kind (a question in a question pool, a file in a folder): their
 * permissions are checked on the container.
 */
public enum ObjectType {

	/**
	 * Ids are explicit, so the order of declaration does not change them, but codes are name():
	 * renaming a constant changes the code it is stored under. Parents are given by name because
	 * FORUM names FORUM_CATEGORY, which is declared later and could not be referenced in a
	 * constructor argument.
	 */
	QUESTION_POOL(1, null),
	LEARNING_OBJECT(2, null),
	TEST_POOL(3, null),
	PERMISSION_TEMPLATE_SETUP(4, null),
	LO_SESSION(5, "LEARNING_OBJECT"),
	NEWS_CATEGORY(6, null),
	JOB_PROFILE_CATALOG(7, null),
	QUESTION(8, "QUESTION_POOL"),
	ADMIN_ORGS(9, null),
	NEWS(10, "NEWS_CATEGORY"),
	VISIBLE_USER(11, null),
	COURSEWARE(12, null),
	VISIBLE_NO_LOGICAL_DELETED_USER(13, null),
	JOB_PROFILE(14, "JOB_PROFILE_CATALOG"),
	FORUM(15, "FORUM_CATEGORY"),
	LANGUAGE_BUNDLE(16, null),
	USER_GROUP(17, null),
	UNKNOWN(18, null),
	TEST_REVIEW(19, null),
	TEST(20, "TEST_POOL"),
	EQUIVALENCY_RULE_TARGET_INCLUDE_INACTIVE(21, null),
	ORGANIZATION(22, null),
	CERTIFICATION_POOL(23, null),
	CERTIFICATION(24, "CERTIFICATION_POOL"),
	EQUIVALENCY_RULE_TARGET(25, null),
	CATALOG(26, null),
	VISIBLE_ORG(27, null),
	USER_ATTRIBUTE_EXTENSION(28, null),
	STANDARD_REPORT(29, null),
	PERSON_EQUIVALENCY_RULE_TARGET(30, null),
	COMPETENCY(31, "COMPETENCY_CATALOG"),
	REPOSITORY_FOLDER(32, null),
	COMPETENCY_CATALOG(33, null),
	COMPETENCY_ASSESSMENT_TEMPLATE(34, null),
	USER_ATTRIBUTE_EXTENSION_VALUE(35, "USER_ATTRIBUTE_EXTENSION"),
	TRAINING_CENTER(36, null),
	REPORT_WIZARD(37, null),
	VISIBLE_PARTICIPANT(38, null),
	THIRD_PARTY_TRANSCRIPT_VIEWING_PERMISSION(39, null),
	SUPERVISOR_ASSESSMENT(40, null),
	CATALOG_SCHEDULE(41, null),
	REPOSITORY_FILE(42, "REPOSITORY_FOLDER"),
	GOAL_TEMPLATE(43, null),
	GOAL_PROGRAM(44, null),
	CATALOG_SUBJECT(45, "CATALOG"),
	USER_TARGETING_TEMPLATE(46, null),
	EXTERNAL_LINK(47, null),
	COMPETENCY_APPROVAL(48, null),
	CATEGORY(49, null),
	APPRAISAL_TEMPLATE(50, null),
	TRANSCRIPT_STATUS(51, null),
	TERMS_OF_USE_TARGET(52, null),
	ROLE(53, null),
	OTHER_SUPERVISOR_ASSESSMENT(54, null),
	HTML_WIDGET(55, null),
	FORUM_CATEGORY(56, null),
	ENROLLMENT_POLICY(57, null),
	ADDITIONAL_ENROLLMENT_INFO(58, null),
	TOKEN_PACKAGE(59, null),
	SKIN(60, null),
	MODULE_ATTRIBUTE(61, null);

	private final int id;
	/**
	 * Must be the name of a constant of this enum, or getParent throws IllegalArgumentException
	 * from valueOf.
	 */
	private final String parentName;

	ObjectType(final int id, final String parentName) {
		this.id = id;
		this.parentName = parentName;
	}

	/** The number of the type, for keys and columns that hold numbers. */
	public int id() {
		return id;
	}

	public int getId() {
		return id;
	}

	/** The code the type is stored under, in permission tables and parameters. */
	public String getCode() {
		return name();
	}

	public String code() {
		return getCode();
	}

	public String getValue() {
		return getCode();
	}

	public String getKey() {
		return getCode();
	}

	public String getName() {
		return name();
	}

	/** What permission keys of this type start with. */
	public String getPrefix() {
		return getCode();
	}

	public String getKeyPrefix() {
		return getPrefix();
	}

	public String getLabelKey() {
		// For example "ObjectType.QUESTION_POOL.label".
		return "ObjectType." + name() + ".label";
	}

	public String getMessageKey() {
		return getLabelKey();
	}

	public String getBundleKey() {
		return getLabelKey();
	}

	public String getDescriptionKey() {
		return "ObjectType." + name() + ".description";
	}

	/** A permission filter on objects of this type, not restricting them until its SQL is set. */
	public PermissionClause createFilter() {
		// Only these two types have filter classes of their own; every other type gets the plain
		// PermissionClause.
		if (this == VISIBLE_USER) {
			return new UserPermissions(this);
		}
		if (this == JOB_PROFILE) {
			return new JobProfilePermissions(this);
		}
		return new PermissionClause(this);
	}

	/** The region of the shared cache the permissions of objects of this type are kept in. */
	public CacheConfig getCacheDescriptor() {
		// Every type shares this one cache region.
		return CacheConfig.OBJECT_PERMISSIONS_DESCRIPTOR_QP;
	}

	/** Reads the permissions of objects of this type for the permission caches. */
	public ObjectPermissionDao getDao() {
		return new ObjectPermissionDao(this);
	}

	/** The code the type goes by in cache events. */
	public String getTypeCode() {
		return getCode();
	}

	/** The container type, null for a type that stands on its own. */
	public ObjectType getParent() {
		// The parent is looked up through valueOf on each call, not held.
		return parentName == null ? null : valueOf(parentName);
	}

	public ObjectType getParentType() {
		return getParent();
	}

	/** The type that lives inside this one, null if none does. */
	public ObjectType getChildType() {
		// Returns the first child in declaration order. Each container here has exactly one child,
		// so adding a second child would hide the later one.
		for (final ObjectType type : values()) {
			if (type.getParent() == this) {
				return type;
			}
		}
		return null;
	}

	/** The type whose permissions govern this one: its container, or itself. */
	public ObjectType getPermissionType() {
		// No container here has a parent of its own, so this gives the same type as getRootCode.
		final ObjectType parent = getParent();
		return parent == null ? this : parent;
	}

	/** The code of the outermost container of this type. */
	public String getRootCode() {
		ObjectType root = this;
		// Chains here are at most one step long; a chain that led back to itself would never end.
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root.getCode();
	}

	/** The type of the given code, {@link #UNKNOWN} for a code no type has. */
	public static ObjectType fromCode(final String code) {
		// Codes are names, so this matches the same strings as fromName: case-sensitive, and null
		// gives UNKNOWN.
		for (final ObjectType type : values()) {
			if (type.getCode().equals(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/** The type of the given name, {@link #UNKNOWN} for a name no type has. */
	public static ObjectType fromName(final String name) {
		for (final ObjectType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
