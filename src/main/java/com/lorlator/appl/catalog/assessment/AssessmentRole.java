package com.lorlator.appl.catalog.assessment;

import com.lorlator.tx.catalog.assessment.AppraiserType;

/**
 * A role in an assessment of a type: the catalog item (the assessment) the role fills in and who
 * appraises in it.
 */
public class AssessmentRole {

	/**
	 * Id of the catalog item that is the assessment, not an id of the role.
	 */
	private final String itemId;
	private final AppraiserType appraiserType;

	public AssessmentRole(final String itemId, final AppraiserType appraiserType) {
		this.itemId = itemId;
		this.appraiserType = appraiserType;
	}

	public String getItemId() {
		return itemId;
	}

	public AppraiserType getAppraiserType() {
		return appraiserType;
	}
}
