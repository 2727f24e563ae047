package com.lorlator.appl.course;

import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * A change to one enrollment that a user asks for (a withdrawal): the enrollment, who acts, the
 * status it leaves, how it is finished, and the outcome once it has run.
 */
public class EnrollmentRecord {

	private final Enrollment2 enrollment;
	private final ContextManager context;
	private final String userId;
	/**
	 * Stays null until setEnrollmentID is called; it is not taken from the enrollment object.
	 */
	private String enrollmentID;
	private CourseStatus status;
	private String pageReference;
	private String pageTitle;
	private boolean finalizeMaster;
	private boolean immediate;
	/**
	 * Starts as VALIDATION_OK_SO_FAR until prepare or later processing sets another outcome.
	 */
	private ActionOutcome outcome = ActionOutcome.VALIDATION_OK_SO_FAR;

	/**
	 * The enrollment may be null here; prepare records that as an outcome instead of failing.
	 */
	public EnrollmentRecord(Enrollment2 enrollment, ContextManager context, String userId) {
		this.enrollment = enrollment;
		this.context = context;
		this.userId = userId;
	}

	/** Checks the record can be processed: the enrollment must exist. */
	public EnrollmentRecord prepare(Connection connection) {
		// A missing enrollment is reported through the outcome, not thrown, so callers must check
		// getOutcome after prepare.
		if (enrollment == null) {
			outcome = ActionOutcome.ENROLLMENT_NOT_AVAILABLE;
		}
		// Returns itself so the call can be chained. When the enrollment exists, any outcome
		// already set is left as it was.
		return this;
	}

	public Enrollment2 getEnrollment() {
		return enrollment;
	}

	public ContextManager getContext() {
		return context;
	}

	public String getUserId() {
		return userId;
	}

	public String getEnrollmentID() {
		return enrollmentID;
	}

	public void setEnrollmentID(String enrollmentID) {
		this.enrollmentID = enrollmentID;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(CourseStatus status) {
		this.status = status;
	}

	public String getPageReference() {
		return pageReference;
	}

	public void setPageReference(String pageReference) {
		this.pageReference = pageReference;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	/** Whether the master course's enrollment is withdrawn with its last section. */
	public boolean isFinalizeMaster() {
		return finalizeMaster;
	}

	public void setFinalizeMaster(boolean finalizeMaster) {
		this.finalizeMaster = finalizeMaster;
	}

	/** Whether the withdrawal takes effect at once, without waiting for an approval. */
	public boolean isImmediate() {
		return immediate;
	}

	public void setImmediate(boolean immediate) {
		this.immediate = immediate;
	}

	public ActionOutcome getOutcome() {
		return outcome;
	}

	public void setOutcome(ActionOutcome outcome) {
		this.outcome = outcome;
	}
}
