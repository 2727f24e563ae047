package com.lorlator.appl.catalog.assessment;

/**
 * A type of assessment that has roles (table assessment_roles).
 */
public class AssessmentModule {

	/**
	 * The type name as given; it is not checked against assessment_roles here.
	 */
	private final String type;

	public AssessmentModule(final String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
