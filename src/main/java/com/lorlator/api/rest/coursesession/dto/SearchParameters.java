package com.lorlator.api.rest.coursesession.dto;

import javax.validation.constraints.Min;

/**
 * The request parameters of a course session search: the page asked for, the keyword, and how
 * sessions are taken (their language set beforehand, their status ignored, started ones included).
 */
public class SearchParameters {

	/**
	 * Rows to skip; negative values fail validation.
	 */
	@Min(0)
	private Integer offset = 0;

	/**
	 * Page size; 0 fails validation, so a page asks for at least one row.
	 */
	@Min(1)
	private Integer limit = 20;

	/**
	 * An empty keyword adds no text condition, so every session qualifies on text.
	 */
	private String keyword = "";

	/**
	 * When false, sessions of every language are taken.
	 */
	private boolean predetermineSessionLanguage;

	/** Null where the request does not say: the session setting then decides. */
	private Boolean ignoreCourseSessionStatus;

	/**
	 * When false, only sessions not yet started, or with no start date, are taken.
	 */
	private boolean includeStartedSessions;

	public Integer getOffset() {
		return offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return limit;
	}

	public void setLimit(Integer limit) {
		this.limit = limit;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isPredetermineSessionLanguage() {
		return predetermineSessionLanguage;
	}

	public void setPredetermineSessionLanguage(boolean predetermineSessionLanguage) {
		this.predetermineSessionLanguage = predetermineSessionLanguage;
	}

	public Boolean getIgnoreCourseSessionStatus() {
		return ignoreCourseSessionStatus;
	}

	public void setIgnoreCourseSessionStatus(Boolean ignoreCourseSessionStatus) {
		this.ignoreCourseSessionStatus = ignoreCourseSessionStatus;
	}

	public boolean isIncludeStartedSessions() {
		return includeStartedSessions;
	}

	public void setIncludeStartedSessions(boolean includeStartedSessions) {
		this.includeStartedSessions = includeStartedSessions;
	}
}
