package com.lorlator.appl.allocation;

import com.lorlator.appl.Fee;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * A course as it is offered for registration: its code and the charges set for it (session_charge
 * rows of the course itself).
 */
public class CourseOffering {

	private final String courseId;
	private final String courseCode;

	public CourseOffering(final String courseId, final String courseCode) {
		this.courseId = courseId;
		this.courseCode = courseCode;
	}

	public String getCourseCode() {
		return courseCode;
	}

	/** How the course is charged for. */
	public ChargeType resolveChargeType(final ContextManager context, final Connection connection) {
		// Both charge lookups are keyed on the course id alone, so they read the charges set on
		// the course itself.
		return Fee.loadChargeType(connection, courseId, courseId);
	}

	public Fee getFee(final ContextManager context, final Connection connection) {
		// Only the last flag tells the two fees apart: false reads the regular fee, and true reads
		// the additional fee in getAdditionalFee.
		return Fee.load(connection, courseId, courseId, false);
	}

	public Fee getAdditionalFee(final ContextManager context, final Connection connection) {
		return Fee.load(connection, courseId, courseId, true);
	}
}
