package com.lorlator.jsp.beans;

/**
 * Session row kept entirely as display strings. Seats, dates and period are never parsed or
 * checked here.
 */
public class ModuleSessionBean
{
    	private String moduleTitle;
	private String moduleId;
	private String moduleSessionId;
	private String learningType;
	private String sessionDateTime;
	private String geographicRegion;
	private String instructor;
	private String venue;
	private String enrollmentPeriod;
	/**
	 * Held as a String, so any arithmetic on it first needs a parse that can fail on text that is
	 * not a number.
	 */
	private String remainingSeats;
	private String sessionStatus;
	/**
	 * @return the moduleTitle
	 */
	public final String getModuleTitle() {
		return moduleTitle;
	}
	/**
	 * @param moduleTitle the moduleTitle to set
	 */
	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}
	/**
	 * @return the moduleId
	 */
	public final String getModuleId() {
		return moduleId;
	}
	/**
	 * @param moduleId the moduleId to set
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	/**
	 * @return the moduleSessionId
	 */
	public final String getModuleSessionId() {
		return moduleSessionId;
	}
	/**
	 * @param moduleSessionId the moduleSessionId to set
	 */
	public void setModuleSessionId(String moduleSessionId) {
		this.moduleSessionId = moduleSessionId;
	}
	/**
	 * @return the learningType
	 */
	public final String getLearningType() {
		return learningType;
	}
	/**
	 * @param learningType the learningType to set
	 */
	public void setLearningType(String learningType) {
		this.learningType = learningType;
	}
	/**
	 * @return the sessionDateTime
	 */
	public final String getSessionDateTime() {
		return sessionDateTime;
	}
	/**
	 * @param sessionDateTime the sessionDateTime to set
	 */
	public void setSessionDateTime(String sessionDateTime) {
		this.sessionDateTime = sessionDateTime;
	}
	/**
	 * @return the geographicRegion
	 */
	public final String getGeographicRegion() {
		return geographicRegion;
	}
	/**
	 * @param geographicRegion the geographicRegion to set
	 */
	public void setGeographicRegion(String geographicRegion) {
		this.geographicRegion = geographicRegion;
	}
	/**
	 * @return the instructor
	 */
	public final String getInstructor() {
		return instructor;
	}
	/**
	 * @param instructor the instructor to set
	 */
	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}
	/**
	 * @return the venue
	 */
	public final String getVenue() {
		return venue;
	}
	/**
	 * @param venue the venue to set
	 */
	public void setVenue(String venue) {
		this.venue = venue;
	}
	/**
	 * @return the enrollmentPeriod
	 */
	public final String getEnrollmentPeriod() {
		return enrollmentPeriod;
	}
	/**
	 * @param enrollmentPeriod the enrollmentPeriod to set
	 */
	public void setEnrollmentPeriod(String enrollmentPeriod) {
		this.enrollmentPeriod = enrollmentPeriod;
	}
	/**
	 * @return the remainingSeats
	 */
	public final String getRemainingSeats() {
		return remainingSeats;
	}
	/**
	 * @param remainingSeats the remainingSeats to set
	 */
	public void setRemainingSeats(String remainingSeats) {
		this.remainingSeats = remainingSeats;
	}
	/**
	 * @return the sessionStatus
	 */
	public final String getSessionStatus() {
		return sessionStatus;
	}
	/**
	 * @param sessionStatus the sessionStatus to set
	 */
	public void setSessionStatus(String sessionStatus) {
		this.sessionStatus = sessionStatus;
	}
}
