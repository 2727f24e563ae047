package com.lorlator.appl.filter;

/**
 * The kinds of criteria an assignment (who gets a course) can be defined by; stored by code.
 */
public enum AssignmentType {
	ALL,
	ATTRIBUTE_1,
	ATTRIBUTE_2,
	ATTRIBUTE_3,
	ATTRIBUTE_4,
	ATTRIBUTE_5,
	ATTRIBUTE_6,
	ATTRIBUTE_7,
	ATTRIBUTE_8,
	COMPETENCY,
	COMPLETED_COURSE,
	COMPLETED_COURSE_DELAY,
	COMPLETED_COURSE_PLUS_ENROLLED_FLAG,
	COST_CENTER,
	COST_CENTER_NAME,
	DATE,
	DEPARTMENT_ID,
	DEPARTMENT_NAME,
	DIRECT_APPRAISER,
	EMPLOYEE_NO,
	EXCLUDE_USER,
	FAILED_COURSE,
	HR_CONSULTANT,
	HR_ESTATUS,
	HR_FULL_OR_PART,
	HR_LANGUAGE,
	HR_LOCATION,
	HR_MANAGER,
	HR_REG_OR_TEMP,
	HR_RETURN_DATE,
	HR_TAX_LOCATION,
	IGNORE_SCHEDULE_CONFLICT,
	JOB_PROFILE,
	JOB_TITLE,
	LANGUAGE,
	LOCATION,
	LOGICAL_DOMAIN,
	MANAGER,
	OFFLINE_ENROLLMENT_ALLOWED,
	ORG,
	ORGANIZATION_ATTRIBUTE,
	ROLE,
	TIMESTAMP,
	USER_ATTRIBUTE_EXTENSION,
	USER_GROUP,
	VALID_INTERVAL;

	/** The code a type is stored under: its name. */
	public String getCode() {
		// Stored codes are the constant names, so renaming or removing a constant leaves saved
		// assignments without a type.
		return name();
	}

	/** The type stored under that code; null for an unknown code. */
	public static AssignmentType fromCode(final String code) {
		for (AssignmentType type : values()) {
			// Case is ignored, so "role" finds ROLE; a null or unknown code matches nothing and
			// gives null, which callers must check.
			if (type.name().equalsIgnoreCase(code)) {
				return type;
			}
		}
		return null;
	}
}
