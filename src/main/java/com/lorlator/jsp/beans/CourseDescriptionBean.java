/*
 * Holds a course's id, texts, objective list and module sessions as plain properties that a caller
 * fills through the setters and a page reads through the getters. Nothing is computed or checked,
 * so any property never set reads as null.
 */
package com.lorlator.jsp.beans;

import java.util.List;

/**
 * The description of a course as the portal shows it: its texts, kept as display strings, and its
 * sessions.
 */
public class CourseDescriptionBean
{
	private String learningId;
	private String title;
	private String learningType;
	private String subject;
	private String language;
	private String description;
	private List<String> objectives;
	private String additionalInfo;
	private List<ModuleSessionBean> moduleSessions;

	/**
	 * Getters are final while setters are not, so a subclass may change what is stored but not how
	 * it is read back.
	 */
	public final String getLearningId() {
		return learningId;
	}

	public void setLearningId(String learningId) {
		this.learningId = learningId;
	}

	public final String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public final String getLearningType() {
		return learningType;
	}

	public void setLearningType(String learningType) {
		this.learningType = learningType;
	}

	public final String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public final String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public final String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public final List<String> getObjectives() {
		return objectives;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to it show through getObjectives;
	 * the same holds for setModuleSessions.
	 */
	public void setObjectives(List<String> objectives) {
		this.objectives = objectives;
	}

	public final String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public final List<ModuleSessionBean> getModuleSessions() {
		return moduleSessions;
	}

	public void setModuleSessions(List<ModuleSessionBean> moduleSessions) {
		this.moduleSessions = moduleSessions;
	}
}
