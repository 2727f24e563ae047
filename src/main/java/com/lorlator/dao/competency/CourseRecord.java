package com.lorlator.dao.competency;

/**
 * An entry of a competency: the learning item that counts towards it.
 */
public class CourseRecord {

	private final String competencyCode;
	private final String learningId;
	private final String itemCode;

	public CourseRecord(String competencyCode, String learningId, String itemCode) {
		this.competencyCode = competencyCode;
		this.learningId = learningId;
		this.itemCode = itemCode;
	}

	public String getCompetencyCode() {
		return competencyCode;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getItemCode() {
		return itemCode;
	}
}
