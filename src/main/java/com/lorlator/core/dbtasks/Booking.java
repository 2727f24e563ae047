package com.lorlator.core.dbtasks;

import java.sql.Timestamp;

/**
 * A competency grant as GrantRevokeTask reads it (table competency_grants): the competency granted
 * (its module id), the user it was granted to (its table name), the id of the grant, when it was
 * made (its grant type), what made it (its description), whether it is temporary or dated (may
 * expire), and the time it holds until (start date) or expires at (end date).
 */
public class Booking {

	private final String moduleId;
	/**
	 * CourseEntry fills this from column user_id.
	 */
	private final String tableName;
	private final String id;
	/**
	 * CourseEntry fills this from column grant_date.
	 */
	private final Timestamp grantType;
	private final String description;
	/**
	 * Filled from columns temporary and expirable; a SQL NULL in either reads as false.
	 */
	private final boolean temporary;
	private final boolean dated;
	/**
	 * Filled from valid_until and expiry_date respectively; either is null where the column is
	 * NULL.
	 */
	private final Timestamp startDate;
	private final Timestamp endDate;

	public Booking(String moduleId, String tableName, String id, Timestamp grantType, String description, boolean temporary,
			boolean dated, Timestamp startDate, Timestamp endDate) {
		this.moduleId = moduleId;
		this.tableName = tableName;
		this.id = id;
		this.grantType = grantType;
		this.description = description;
		this.temporary = temporary;
		this.dated = dated;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getId() {
		return id;
	}

	public Timestamp getGrantType() {
		return grantType;
	}

	public String getDescription() {
		return description;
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

	public Timestamp getEndDate() {
		return endDate;
	}
}
