package com.lorlator.appl.user;

/**
 * A user's employment details as read for a login name: division, business unit, job title
 * and department.
 */
public class EmployeeInfo {

	/**
	 * All four values are fixed at construction; none is checked for null.
	 */
	private final String division;
	private final String businessUnit;
	private final String jobTitle;
	private final String department;

	public EmployeeInfo(String division, String businessUnit, String jobTitle, String department) {
		this.division = division;
		this.businessUnit = businessUnit;
		this.jobTitle = jobTitle;
		this.department = department;
	}
}
