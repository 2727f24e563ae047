package com.lorlator.custom.ccs.newreports.planning;

/**
 * A user of the planning report, as its query reads him: his account, organization, company and
 * manager, his name, the dates of his planning and his eight user attributes.
 */
final class PlanningRecord {

	/**
	 * Package-private, mutable fields filled by RowMapper in column order; the dates are kept as
	 * text.
	 */
	String userId;
	String userName;
	String organization;
	String company;
	String manager;
	String firstName;
	String lastName;
	String middleName;
	String planningDate;
	String notifyDate;
	String startDate;
	String endDate;
	String attribute1;
	String attribute2;
	String attribute3;
	String attribute4;
	String attribute5;
	String attribute6;
	String attribute7;
	String attribute8;
}
