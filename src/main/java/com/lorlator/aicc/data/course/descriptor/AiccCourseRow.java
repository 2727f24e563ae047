package com.lorlator.aicc.data.course.descriptor;

/**
 * One row of an AICC course descriptor: the course's creator, id, system, title, level, field
 * limits, counts of assignable units, blocks and objectives, version and description.
 */
public class AiccCourseRow {

	/**
	 * Every value is kept as text, counts and field limits included, and nothing is parsed. The
	 * class sets none of its own fields, so a field not filled from outside reads null.
	 */
	private String courseCreator;
	private String courseId;
	private String courseSystem;
	private String courseTitle;
	private String level;
	private String maxFieldsCst;
	private String maxFieldsOrt;
	private String totalAus;
	private String totalBlocks;
	private String totalObjectives;
	private String totalComplexObjectives;
	private String version;
	private String description;

	public String getCourseCreator() {
		return courseCreator;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCourseSystem() {
		return courseSystem;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getLevel() {
		return level;
	}

	public String getMaxFieldsCst() {
		return maxFieldsCst;
	}

	public String getMaxFieldsOrt() {
		return maxFieldsOrt;
	}

	public String getTotalAus() {
		return totalAus;
	}

	public String getTotalBlocks() {
		return totalBlocks;
	}

	public String getTotalObjectives() {
		return totalObjectives;
	}

	public String getTotalComplexObjectives() {
		return totalComplexObjectives;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
}
