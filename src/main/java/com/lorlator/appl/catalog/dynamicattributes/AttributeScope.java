package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The kind of object dynamic attributes are defined for.
 */
public enum AttributeScope {
	MODULE,
	SESSION,
	TRANSCRIPT,
	COMPETENCY,
	JOB_PROFILE,
	ORGANIZATION,
	QUESTION,
	CERTIFICATE_AWARD,
	ASSIGNMENT_TYPE,
	ADDITIONALENROLLMENTINFO;

	/** The key attributes of this scope are cached under. */
	public String getKey() {
		// e.g. JOB_PROFILE gives the key job_profile and the prefix job_profile_.
		return name().toLowerCase();
	}

	/** The prefix of the report columns that hold attributes of this scope. */
	public String getPrefix() {
		return getKey() + "_";
	}

	/** The code the scope is stored under (column dynamic_attributes.scope). */
	public String getCode() {
		// The upper-case constant name, unlike the lower-case key.
		return name();
	}
}
