package com.lorlator.jsp.beans;

import java.sql.Timestamp;

/**
 * Plain data holder for one user's appraisal. It has no validation, so every field holds whatever
 * the last setter call stored.
 */
public class AppraisalBean 
{
	/**
	 * Values meant for appraisalStatus. The setter does not check them, so any int can be stored.
	 */
	public final static int OPEN = 0;
	public final static int MANAGER_UPDATE = 1;
	public final static int ADMIN_UPDATE = 2;
	public final static int CLOSED = 3;

    private String userName = null;
	private String userId = null;
	private int rating = 0;
	private String otherAchievements = null;
	/**
	 * The objective arrays start null rather than empty, so readers must check for null before
	 * looping.
	 */
	private AppraisalObjectiveBean[] businessPlan;
	private AppraisalObjectiveBean[] performance;
	private boolean valid = false;
	private String effectiveYear = null;
	/**
	 * Starts at 0, which equals OPEN, so a fresh bean reads as an open appraisal.
	 */
	private int appraisalStatus = 0;
	private String complianceAttitude = null;
	private Timestamp dateEntered = null;
	private Timestamp lastUpdated;
	private String reviewer = null;
	private AppraisalObjectiveBean[] strength;
	private AppraisalObjectiveBean[] improvement;
	private AppraisalObjectiveBean[] personalPlan;

	/**
	 * The three flags start as "N" rather than null, so a fresh bean reads as not yet in dialogue
	 * and not accepted by either side.
	 */
	private String dialogue = "N";
	private String userAcceptance = "N";
	private String mgrAcceptance = "N";
	
	/**
	 * Constructor
	 */
	public AppraisalBean()	{
		
	}
	/**
	 * @return the userName
	 */
	public final String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the effectiveYear as the period
	 */
	public final String getPeriod() {
		return effectiveYear;
	}
	/**
     * Return the primary key of the bean's user
     * 
     * @return String
     */
    public final String getUserId()
    {
        return userId;
    }
    
    /**
     * Set the employee ID as primary key 
     * 
     * @param newValue ID of the employee.
     */
    public final void setUserId(String newValue)
    {
        userId = newValue;
    }
    
    /**
     * Return the employee's other achievements
     * 
     * @return String the value of the user's other achievements
     */
    public final String getOtherAchievements()
    {
        return otherAchievements;
    }    
     
    /**
     * Set the user other achievements
     * 
     * @param newValue String any other achievements other than the 
     * business plan or performance.
     */
    public final void setOtherAchievements(String newValue)
    {
        otherAchievements = newValue;
    }

    /**
     * Return the employee's rating
     * 
     * @return int the value of the user's rating
     */
    public final int getRating()
    {
        return rating;
    }    
     
    /**
     * Set the user's rating
     * 
     * @param newValue int the user's rating
     */
    public final void setRating(int newValue)
    {
        rating = newValue;
    }

    /**
     * Return the employee's business plan
     * 
     * @return AppraisalObjectiveBean array for the user's business plan
     */
    public final AppraisalObjectiveBean[] getBusinessPlan()
    {
        return businessPlan;
    }    
     
    /**
     * Set the user's business plan
     * 
     * @param newValue AppraisalObjectiveBean array for the user's business plan
     */
    public final void setBusinessPlan(AppraisalObjectiveBean[] newValue)
    {
        businessPlan = newValue;
    }
    
    /**
     * Return the employee's performance
     * 
     * @return AppraisalObjectiveBean array for the user's performance
     */
    public final AppraisalObjectiveBean[] getPerformance()
    {
        return performance;
    }    
     
    /**
     * Set the user's performance
     * 
     * @param newValue AppraisalObjectiveBean array for the user's performance
     */
    public final void setPerformance(AppraisalObjectiveBean[] newValue)
    {
        performance = newValue;
    }
    
    /**
	 * @return the valid
	 */
	public final boolean isValid() {
		return valid;
	}
	/**
	 * @param newValue the valid to set
	 */
	public final void setValid(boolean newValue) {
		valid = newValue;
	}
	/**
	 * @return the effectiveYear
	 */
	public final String getEffectiveYear() {
		return effectiveYear;
	}
	/**
	 * @param newValue the effectiveYear to set
	 */
	public final void setEffectiveYear(String newValue) {
		effectiveYear = newValue;
	}
	/**
	 * @return the appraisalStatus
	 */
	public final int getAppraisalStatus() {
		return appraisalStatus;
	}
	/**
	 * @param newValue the appraisalStatus to set
	 */
	public final void setAppraisalStatus(int newValue) {
		appraisalStatus = newValue;
	}
	/**
	 * @return the complianceAttitude
	 */
	public final String getComplianceAttitude() {
		return complianceAttitude;
	}
	/**
	 * @param newValue the complianceAttitude to set
	 */
	public final void setComplianceAttitude(String newValue) {
		complianceAttitude = newValue;
	}
	/**
	 * @return the dateEntered
	 */
	public final Timestamp getDateEntered() {
		return dateEntered;
	}
	/**
	 * @param newValue the dateEntered to set
	 */
	public final void setDateEntered(Timestamp newValue) {
		dateEntered = newValue;
	}
	/**
	 * @return the lastUpdated
	 */
	public final Timestamp getLastUpdated() {
		return lastUpdated;
	}
	/**
	 * @param newValue the lastUpdated to set
	 */
	public final void setLastUpdated(Timestamp newValue) {
		lastUpdated = newValue;
	}
	/**
	 * @return the reviewer
	 */
	public final String getReviewer() {
		return reviewer;
	}
	/**
	 * @param newValue the reviewer to set
	 */
	public final void setReviewer(String newValue) {
		reviewer = newValue;
	}
	
	   /**
     * Return the employee's strengths
     * 
     * @return AppraisalObjectiveBean array for the user's strength
     */
    public final AppraisalObjectiveBean[] getStrength()
    {
        return strength;
    }    
     
    /**
     * Set the user's strength
     * 
     * @param newValue AppraisalObjectiveBean array for the user's strength
     */
    public final void setStrength(AppraisalObjectiveBean[] newValue)
    {
        strength = newValue;
    }

    /**
     * Return the employee's improvements
     * 
     * @return AppraisalObjectiveBean array for the user's improvements
     */
    public final AppraisalObjectiveBean[] getImprovement()
    {
        return improvement;
    }    
     
    /**
     * Set the user's improvements
     * 
     * @param newValue AppraisalObjectiveBean array for the user's improvements
     */
    public final void setImprovement(AppraisalObjectiveBean[] newValue)
    {
        improvement = newValue;
    }

    /**
     * Return the employee's personal strategic plan
     * 
     * @return AppraisalObjectiveBean array for the user's personal strategic plan
     */
    public final AppraisalObjectiveBean[] getPersonalPlan()
    {
        return personalPlan;
    }    
     
    /**
     * Set the user's personal strategic plan
     * 
     * @param newValue AppraisalObjectiveBean array for the user's personal strategic plan
     */
    public final void setPersonalPlan(AppraisalObjectiveBean[] newValue)
    {
        personalPlan = newValue;
    }

	/**
	 * @return the dialogue
	 */
	public final String getDialogue() {
		return dialogue;
	}
	/**
	 * @param newValue the dialogue to set
	 */
	public final void setDialogue(String newValue) {
		dialogue = newValue;
	}
	
	/**
	 * @return the userAcceptance
	 */
	public final String getUserAcceptance() {
		return userAcceptance;
	}
	/**
	 * @param newValue the userAcceptance to set
	 */
	public final void setUserAcceptance(String newValue) {
		userAcceptance = newValue;
	}
	
	/**
	 * @return the mgrAcceptance
	 */
	public final String getMgrAcceptance() {
		return mgrAcceptance;
	}
	/**
	 * @param newValue the mgrAcceptance to set
	 */
	public final void setMgrAcceptance(String newValue) {
		mgrAcceptance = newValue;
	}
	

}
