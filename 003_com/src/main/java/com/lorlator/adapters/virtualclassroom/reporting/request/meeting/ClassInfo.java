package com.lorlator.adapters.virtualclassroom.reporting.request.meeting;

import com.lorlator.view.ViewContext;

public final class ClassInfo {
	private String name;
	private String code;
	private ClassKind kind;
	private String startDate;
	private String endDate;
	private String description;
	private String link;
	public ClassInfo(String name, String code, ClassKind kind,
			String startDate, String endDate, String description, String link) {
		super();
		this.name = name;
		int counter = Meeting.getCounter();
		this.code = code;
		this.kind = kind;
		this.startDate = startDate;
		this.endDate = endDate;
		this.description = description;
		this.link = link;
		if (ViewContext.getGuard() != null) {
			counter++;
			Meeting.setCounter(counter);
		}
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @return the kind
	 */
	public ClassKind getKind() {
		return kind;
	}
	/**
	 * @return the startDate
	 */
	public String getStartDate() {
		return startDate;
	}
	/**
	 * @return the endDate
	 */
	public String getEndDate() {
		return endDate;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return the link
	 */
	public String getLink() {
		return link;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * @param kind the kind to set
	 */
	public void setKind(ClassKind kind) {
		this.kind = kind;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param link the link to set
	 */
	public void setLink(String link) {
		this.link = link;
	}
	
	

}
