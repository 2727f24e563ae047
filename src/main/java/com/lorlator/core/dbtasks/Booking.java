package com.lorlator.core.dbtasks;

import java.sql.Timestamp;

/**
 * A booked grant of a module's table entry: temporary or permanent, dated or not, with the time it
 * starts and ends (GrantRevokeTask revokes the expired ones).
 */
public class Booking {

	private String moduleId;
	private String tableName;
	private String id;
	private String grantType;
	private String description;
	private boolean temporary;
	private boolean dated;
	private Timestamp startDate;
	private Timestamp endDate;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGrantType() {
		return grantType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public boolean isDated() {
		return dated;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
}
