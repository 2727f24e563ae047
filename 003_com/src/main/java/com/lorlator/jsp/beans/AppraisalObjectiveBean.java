package com.lorlator.jsp.beans;

import java.sql.Timestamp;

/**
 * One row of an appraisal section such as business plan, performance, strength or personal plan.
 * Every field starts null.
 */
public class AppraisalObjectiveBean 
{
    private String area = null;
	private String response = null;
	private String comment = null;
	private Timestamp dueBy = null;
	private String met = null;
    
	/**
	 * Constructor for the bean
	 */
	public AppraisalObjectiveBean()
	{
		
	}
	
	/**
	 * @return Area-of-focus
	 */
	public String getArea() {
		return area;
	}
	/**
	 * @param newValue Area-of-focus
	 */
	public void setArea(String newValue) {
		area = newValue;
	}
	/**
	 * @return User's response
	 */
	public String getResponse() {
		return response;
	}
	/**
	 * @param newValue User's response
	 */
	public void setResponse(String newValue) {
		response = newValue;
	}
	/**
	 * @return The manager's comment
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * @param newValue The manager's comment
	 */
	public void setComment(String newValue) {
		comment = newValue;
	}
	/**
	 * @return The due date.
	 */
	public Timestamp getDueBy() {
		return dueBy;
	}
	/**
	 * @param newValue The due date
	 */
	public void setDueBy(Timestamp newValue) {
		dueBy = newValue;
	}
	
	/**
	 * @return the met
	 */
	public String getMet() {
		return met;
	}
	/**
	 * @param newValue the met to set
	 */
	public void setMet(String newValue) {
		met = newValue;
	}
}
