package com.lorlator.jsp.beans;

/**
 * Award record in which every field, including the dates, is a String. Nothing here parses or
 * checks date order, and unset fields are null.
 */
public class AwardBean 
{
    private String awardId;
	private String userId;
	private String certId;
	private String certName;
	private String awardedBy;
	private String comments;
	/**
	 * Kept as text, so any ordering or expiry check has to parse it outside this class.
	 */
	private String dateAchieved;
	private String expiryDate;
	private String status;
	private String courseId;
	private String testInstanceId;
	
	
	/**
	 * @return the awardId
	 */
	public final String getAwardId() {
		return awardId;
	}
	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return userId;
	}
	/**
	 * @return the certId
	 */
	public final String getCertId() {
		return certId;
	}
	/**
	 * @return the awardedBy
	 */
	public final String getAwardedBy() {
		return awardedBy;
	}
	/**
	 * @return the comments
	 */
	public final String getComments() {
		return comments;
	}
	/**
	 * @return the dateAchieved
	 */
	public final String getDateAchieved() {
		return dateAchieved;
	}
	/**
	 * @return the expiryDate
	 */
	public final String getExpiryDate() {
		return expiryDate;
	}
	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}
	/**
	 * @return the courseId
	 */
	public final String getCourseId() {
		return courseId;
	}
	/**
	 * @return the testInstanceId
	 */
	public final String getTestInstanceId() {
		return testInstanceId;
	}
	/**
	 * @return the certName
	 */
	public final String getCertName() {
		return certName;
	}
	/**
	 * @param certName the certName to set
	 */
	public final void setCertName(String certName) {
		this.certName = certName;
	}
	/**
	 * @param awardId the awardId to set
	 */
	public final void setAwardId(String awardId) {
		this.awardId = awardId;
	}
	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @param certId the certId to set
	 */
	public final void setCertId(String certId) {
		this.certId = certId;
	}
	/**
	 * @param awardedBy the awardedBy to set
	 */
	public final void setAwardedBy(String awardedBy) {
		this.awardedBy = awardedBy;
	}
	/**
	 * @param comments the comments to set
	 */
	public final void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * @param dateAchieved the dateAchieved to set
	 */
	public final void setDateAchieved(String dateAchieved) {
		this.dateAchieved = dateAchieved;
	}
	/**
	 * @param expiryDate the expiryDate to set
	 */
	public final void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	/**
	 * @param status the status to set
	 */
	public final void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @param courseId the courseId to set
	 */
	public final void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	/**
	 * @param testInstanceId the testInstanceId to set
	 */
	public final void setTestInstanceId(String testInstanceId) {
		this.testInstanceId = testInstanceId;
	}
	
}
