package com.lorlator.dao.competency;

/**
 * A learning item of a job profile: its id and type, the level it is held at and remarks, and,
 * as the completion reports read it, its course number and whether the profile requires it.
 */
public class Learning {

	public String learningId;
	public String learningType;
	public String level;
	public String remarks;
	public String courseNumber;
	public boolean required;
}
