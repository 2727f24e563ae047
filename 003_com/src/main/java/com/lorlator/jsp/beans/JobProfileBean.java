package com.lorlator.jsp.beans;

/**
 * Job profile catalogue entry. It carries the same fields as CompetencyBean but has no assignment
 * details.
 */
public class JobProfileBean 
{
	private int catalogId;
	private String id;
	private String name;
	private String description;
	private String catalogName;
	private String referenceCode;
	/**
	 * The flags default to false until a caller sets them.
	 */
	private boolean active;
	private boolean allowsSelfAssignment;
	private boolean allowsReviewerAssignment;
	private boolean allowsAutomaticAssignment;
	
	
	
	/**
	 * @return the catalogId
	 */
	public final int getCatalogId() {
		return catalogId;
	}
	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}
	/**
	 * @return the catalogName
	 */
	public final String getCatalogName() {
		return catalogName;
	}
	/**
	 * @return the referenceCode
	 */
	public final String getReferenceCode() {
		return referenceCode;
	}
	/**
	 * @return the active
	 */
	public final boolean isActive() {
		return active;
	}
	/**
	 * @return the allowsSelfAssignment
	 */
	public final boolean isAllowsSelfAssignment() {
		return allowsSelfAssignment;
	}
	/**
	 * @return the allowsReviewerAssignment
	 */
	public final boolean isAllowsReviewerAssignment() {
		return allowsReviewerAssignment;
	}
	/**
	 * @return the allowsAutomaticAssignment
	 */
	public final boolean isAllowsAutomaticAssignment() {
		return allowsAutomaticAssignment;
	}
	/**
	 * @param catalogId the catalogId to set
	 */
	public final void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}
	/**
	 * @param id the id to set
	 */
	public final void setId(String id) {
		this.id = id;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @param description the description to set
	 */
	public final void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param catalogName the catalogName to set
	 */
	public final void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}
	/**
	 * @param referenceCode the referenceCode to set
	 */
	public final void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}
	/**
	 * @param active the active to set
	 */
	public final void setActive(boolean active) {
		this.active = active;
	}
	/**
	 * @param allowsSelfAssignment the allowsSelfAssignment to set
	 */
	public final void setAllowsSelfAssignment(boolean allowsSelfAssignment) {
		this.allowsSelfAssignment = allowsSelfAssignment;
	}
	/**
	 * @param allowsReviewerAssignment the allowsReviewerAssignment to set
	 */
	public final void setAllowsReviewerAssignment(boolean allowsReviewerAssignment) {
		this.allowsReviewerAssignment = allowsReviewerAssignment;
	}
	/**
	 * @param allowsAutomaticAssignment the allowsAutomaticAssignment to set
	 */
	public final void setAllowsAutomaticAssignment(boolean allowsAutomaticAssignment) {
		this.allowsAutomaticAssignment = allowsAutomaticAssignment;
	} 
	
	
	
}
