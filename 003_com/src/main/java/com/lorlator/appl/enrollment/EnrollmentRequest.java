/*
 * Mutable holder for one enrollment request: the student's summary record, report rows appended as
 * ordered steps, the request type, an optional preferred name, a reason, and a status that starts
 * as UNKNOWN.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.user.name.UserName;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentRequest {
	private SummaryRecord student;
	/**
	 * Starts empty; addStep appends in call order, and getSteps returns this same list, so changes
	 * callers make to it show up here.
	 */
	private List<ReportRow> steps = new ArrayList<ReportRow>();
	private RequestType requestType;
	private UserName preferredName;
	private String reason;
	private EnrollStatus status = EnrollStatus.UNKNOWN;

	public SummaryRecord getStudent() {
		return student;
	}

	public void setStudent(SummaryRecord student) {
		this.student = student;
	}

	public List<ReportRow> getSteps() {
		return steps;
	}

	public void addStep (ReportRow step) {
		this.steps.add(step);
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	/**
	 * The stored name is returned only for REENROLL requests; every other type gets UserName.NONE,
	 * even if a name was set.
	 */
	public UserName getPreferredName() {
		if(this.getRequestType().equals(RequestType.REENROLL))
			return this.preferredName;
		return UserName.NONE;
	}

	public void setPreferredName(UserName preferredName) {
		this.preferredName = preferredName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public EnrollStatus getStatus() {
		return status;
	}

	public void setStatus(EnrollStatus status) {
		this.status = status;
	}
}
