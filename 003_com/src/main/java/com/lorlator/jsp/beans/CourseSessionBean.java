package com.lorlator.jsp.beans;

import java.sql.Timestamp;

/**
 * One course session. Dates are Timestamps, and the seat counts are plain ints that are never
 * checked against each other.
 */
public class CourseSessionBean
{
    private String learningId;
	private String title;
	/**
	 * There is no check that the start comes before the end. The same applies to the enrolment
	 * window.
	 */
	private Timestamp startDate;
	private Timestamp endDate;
	/**
	 * Nothing stops numberOfRegisteredUsers from exceeding this limit. The remaining seats are
	 * seatsLimit minus numberOfRegisteredUsers, for example 20 - 18 = 2.
	 */
	private int seatsLimit;
	private int numberOfRegisteredUsers;
	private String courseEventId;
	private String learningType;
	private String learningTypeCode;
	private String location;
	private Timestamp enrollStartDate;
	private Timestamp enrollEndDate;
	
	/**
	 * A String here, whereas CompetencyBean and JobProfileBean use an int catalogId.
	 */
	private String catalogId;
	
	/**
	 * @return the learningId
	 */
	public final String getLearningId() 
	{
		return learningId;
	}
	/**
	 * @param learningId the learningId to set
	 */
	public final void setLearningId(String learningId) 
	{
		this.learningId = learningId;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() 
	{
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) 
	{
		this.title = title;
	}
	/**
	 * @return the startDate
	 */
	public final Timestamp getStartDate() 
	{
		return startDate;
	}
	/**
	 * @param startdate the startDate to set
	 */
	public final void setStartDate(Timestamp startdate) 
	{
		this.startDate = startdate;
	}
	/**
	 * @return the endDate
	 */
	public final Timestamp getEndDate() 
	{
		return endDate;
	}
	/**
	 * @param enddate the endDate to set
	 */
	public final void setEndDate(Timestamp enddate) 
	{
		this.endDate = enddate;
	}
	/**
	 * @return the seatsLimit
	 */
	public final int getSeatsLimit() 
	{
		return seatsLimit;
	}
	/**
	 * @param seatsLimit the seatsLimit to set
	 */
	public final void setSeatsLimit(int seatsLimit) 
	{
		this.seatsLimit = seatsLimit;
	}
	/**
	 * @return the numberOfRegisteredUsers
	 */
	public final int getNumberOfRegisteredUsers() 
	{
		return numberOfRegisteredUsers;
	}
	/**
	 * @param numberOfRegisteredUsers the numberOfRegisteredUsers to set
	 */
	public final void setNumberOfRegisteredUsers(int numberOfRegisteredUsers) 
	{
		this.numberOfRegisteredUsers = numberOfRegisteredUsers;
	}
	/**
	 * @return the courseEventId
	 */
	public final String getCourseEventId() 
	{
		return courseEventId;
	}
	/**
	 * @param courseEventId the courseEventId to set
	 */
	public final void setCourseEventId(String courseEventId) 
	{
		this.courseEventId = courseEventId;
	}
	/**
	 * @return the learningType
	 */
	public final String getLearningType() 
	{
		return learningType;
	}
	/**
	 * @param learningType the learningType to set
	 */
	public final void setLearningType(String learningType) 
	{
		this.learningType = learningType;
	}
	/**
	 * @return the learningTypeCode
	 */
	public final String getLearningTypeCode() 
	{
		return learningTypeCode;
	}
	/**
	 * @param learningTypeCode the learningTypeCode to set
	 */
	public final void setLearningTypeCode(String learningTypeCode) 
	{
		this.learningTypeCode = learningTypeCode;
	}
	/**
	 * @return the location
	 */
	public final String getLocation() 
	{
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public final void setLocation(String location) 
	{
		this.location = location;
	}
	/**
	 * @return the enrollStartDate
	 */
	public final Timestamp getEnrollStartDate() 
	{
		return enrollStartDate;
	}
	/**
	 * @param enrollStartdate the enrollStartDate to set
	 */
	public final void setEnrollStartDate(Timestamp enrollStartdate) 
	{
		this.enrollStartDate = enrollStartdate;
	}
	/**
	 * @return the enrollEndDate
	 */
	public final Timestamp getEnrollEndDate() 
	{
		return enrollEndDate;
	}
	/**
	 * @param enrollEnddate the enrollEndDate to set
	 */
	public final void setEnrollEndDate(Timestamp enrollEnddate) 
	{
		this.enrollEndDate = enrollEnddate;
	}

	/**
	 * @return the catalogId
	 */
	public final String getCatalogId() {
		return catalogId;
	}
	/**
	 * @param catalogId the catalogId to set
	 */
	public final void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
}
