package com.lorlator.jsp.beans;

/**
 * Survey test settings. Points and time are floats and are not checked against each other.
 */
public class SurveyTestBean
{
	private String testId;
	private boolean autoScore;
	private int takeLimit;
	private String reviewable;
	private boolean allowHints;
	/**
	 * The name is kept with its spelling, because the accessors getReqiredPoints and
	 * setReqiredPoints use the same spelling.
	 */
	private float reqiredPoints;
	/**
	 * Nothing checks that the required points do not exceed this value.
	 */
	private float maxPoints;
	private String title;
	private String description;
	private String reviewQuestion;
	private String markType;
	private String reviewType;
	private float maxTimePerQuestion;
	
	
	/**
	 * @return the testId
	 */
	public final String getTestId() {
		return testId;
	}
	/**
	 * @param testId the testId to set
	 */
	public final void setTestId(String testId) {
		this.testId = testId;
	}
	/**
	 * @return the autoScore
	 */
	public final boolean getAutoScore() {
		return autoScore;
	}
	/**
	 * @param autoScore the autoScore to set
	 */
	public final void setAutoScore(boolean autoScore) {
		this.autoScore = autoScore;
	}
	/**
	 * @return the takeLimit
	 */
	public final int getTakeLimit() {
		return takeLimit;
	}
	/**
	 * @param takeLimit the takeLimit to set
	 */
	public final void setTakeLimit(int takeLimit) {
		this.takeLimit = takeLimit;
	}
	/**
	 * @return the reviewable
	 */
	public final String getReviewable() {
		return reviewable;
	}
	/**
	 * @param reviewable the reviewable to set
	 */
	public final void setReviewable(String reviewable) {
		this.reviewable = reviewable;
	}
	/**
	 * @return the allowHints
	 */
	public final boolean getAllowHints() {
		return allowHints;
	}
	/**
	 * @param allowHints the allowHints to set
	 */
	public final void setAllowHints(boolean allowHints) {
		this.allowHints = allowHints;
	}
	/**
	 * @return the reqiredPoints
	 */
	public final float getReqiredPoints() {
		return reqiredPoints;
	}
	/**
	 * @param reqiredPoints the reqiredPoints to set
	 */
	public final void setReqiredPoints(float reqiredPoints) {
		this.reqiredPoints = reqiredPoints;
	}
	/**
	 * @return the maxPoints
	 */
	public final float getMaxPoints() {
		return maxPoints;
	}
	/**
	 * @param maxPoints the maxPoints to set
	 */
	public final void setMaxPoints(float maxPoints) {
		this.maxPoints = maxPoints;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public final void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @return the reviewQuestion
	 */
	public final String getReviewQuestion() {
		return reviewQuestion;
	}
	/**
	 * @param reviewQuestion the reviewQuestion to set
	 */
	public final void setReviewQuestion(String reviewQuestion) {
		this.reviewQuestion = reviewQuestion;
	}
	/**
	 * @return the markType
	 */
	public final String getMarkType() {
		return markType;
	}
	/**
	 * @param markType the markType to set
	 */
	public final void setMarkType(String markType) {
		this.markType = markType;
	}
	/**
	 * @return the reviewType
	 */
	public final String getReviewType() {
		return reviewType;
	}
	/**
	 * @param reviewType the reviewType to set
	 */
	public final void setReviewType(String reviewType) {
		this.reviewType = reviewType;
	}
	/**
	 * @return the maxTimePerQuestion
	 */
	public final float getMaxTimePerQuestion() {
		return maxTimePerQuestion;
	}
	/**
	 * @param maxTimePerQuestion the maxTimePerQuestion to set
	 */
	public final void setMaxTimePerQuestion(float maxTimePerQuestion) {
		this.maxTimePerQuestion = maxTimePerQuestion;
	} 
}
