package com.lorlator.custom.ccs.newreports.userattrreport;

/**
 * A user of the user attribute report: account, names, manager, job, organization and the values
 * of the eight numbered user attributes.
 */
final class ReportRow {

	/**
	 * Filled by this package's RowMapper in field order; every value is text and may be null.
	 */
	String id;
	String userId;
	String employeeNumber;
	String userName;
	String password;
	String firstName;
	String middleName;
	String lastName;
	String manager;
	String jobTitle;
	String phoneticName;
	String organization;
	String userAttribute1;
	String userAttribute2;
	String userAttribute3;
	String userAttribute4;
	String userAttribute5;
	String userAttribute6;
	String userAttribute7;
	String userAttribute8;
}
