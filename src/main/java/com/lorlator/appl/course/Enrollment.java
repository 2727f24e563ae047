/*
 * Loads one learner's catalog enrollment from the catalog_enrollments table and holds it as a
 * mutable record. find reads every column in one query, resolving the mode code through Module and
 * the outcome name through EnrollmentOutcome, and returns null when no row matches. Linked courses
 * and catalog entries are kept only as ids, and each getter looks them up again on the connection
 * it is given. Approver ids are read from the table on every call rather than from fields, and SQL
 * failures surface as IllegalStateException.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.Course;
import com.lorlator.appl.allocation.Module;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A learner's enrollment in a catalog course as the catalog's registration page shows it (table
 * catalog_enrollments): the course, its term and session, how it came about and its outcome so far.
 */
public class Enrollment {

	private final String enrollmentId;
	private String courseId;
	private String courseCode;
	private String termCode;
	/**
	 * These defaults hold for an enrollment built with the constructor; find replaces mode, origin
	 * and outcome from the row.
	 */
	private Module mode = Module.ROOT;
	private String sessionId;
	private String userName;
	private String cancelUrl;
	private boolean cancellable;
	private CourseOperation origin = CourseOperation.SELF_REGISTERED;
	private EnrollmentOutcome outcome = EnrollmentOutcome.VALIDATION_OK_SO_FAR;
	private String itemId;
	private String catalogEntryId;
	private String guestCatalogEntryId;

	public Enrollment(String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	/** The enrollment stored under the id, or null. */
	public static Enrollment find(Connection connection, String enrollmentId) {
		String sql = "SELECT course_id, course_code, term_code, mode_code, session_id, user_name, cancel_url, cancellable,"
				+ " origin, outcome, item_id, catalog_entry_id, guest_catalog_entry_id FROM catalog_enrollments WHERE enrollment_id = ?";
		// Column indexes below follow the order of the SELECT list, so adding or reordering
		// columns means renumbering every getString call.
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, enrollmentId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Enrollment e = new Enrollment(enrollmentId);
				e.courseId = rs.getString(1);
				e.courseCode = rs.getString(2);
				e.termCode = rs.getString(3);
				String modeCode = rs.getString(4);
				// A null mode code, or one Module.find cannot resolve, falls back to the root mode
				// instead of leaving mode null.
				e.mode = modeCode == null ? Module.ROOT : Module.find(connection, modeCode).or(Module.ROOT);
				e.sessionId = rs.getString(5);
				e.userName = rs.getString(6);
				e.cancelUrl = rs.getString(7);
				e.cancellable = rs.getBoolean(8);
				e.origin = CourseOperation.fromCode(rs.getString(9));
				String outcome = rs.getString(10);
				// A null outcome keeps the default, but any other text must exactly match an
				// EnrollmentOutcome constant name, or valueOf throws IllegalArgumentException.
				e.outcome = outcome == null ? EnrollmentOutcome.VALIDATION_OK_SO_FAR : EnrollmentOutcome.valueOf(outcome);
				e.itemId = rs.getString(11);
				e.catalogEntryId = rs.getString(12);
				e.guestCatalogEntryId = rs.getString(13);
				return e;
			}
		} catch (SQLException ex) {
			// Wrapping the checked SQLException lets callers use find without a throws clause.
			throw new IllegalStateException(ex);
		}
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public String getTermCode() {
		return termCode;
	}

	public void setTermCode(String termCode) {
		this.termCode = termCode;
	}

	public Module getMode() {
		return mode;
	}

	public void setMode(Module mode) {
		this.mode = mode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCancelUrl() {
		return cancelUrl;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public CourseOperation getOrigin() {
		return origin;
	}

	public void setOrigin(CourseOperation origin) {
		this.origin = origin;
	}

	public EnrollmentOutcome getOutcome() {
		return outcome;
	}

	public void setOutcome(EnrollmentOutcome outcome) {
		this.outcome = outcome;
	}

	public String getItemId() {
		return itemId;
	}

	/** The course (learning module) enrolled in. */
	public Course getModule(Connection connection) {
		// courseId has no setter, so on an enrollment built with the constructor it is null unless
		// find filled it.
		return Course.find(connection, courseId);
	}

	/** The catalog entry the enrollment was made from. */
	public CatalogEntry getCatalogEntry(Connection connection) {
		return CatalogEntry.find(connection, catalogEntryId);
	}

	/** The catalog entry shown to guests (the enrollment of the root mode). */
	public CatalogEntry getGuestCatalogEntry(Connection connection) {
		return CatalogEntry.find(connection, guestCatalogEntryId);
	}

	/** The user who approves the enrollment: the learner's chosen approver, else the assigned one. */
	public String getApproverId(Connection connection) {
		String selected = getSelectedApproverId(connection);
		// This can run two queries: the selected approver first, then approver_id only when the
		// first is null.
		return selected != null ? selected : findApprover(connection, "approver_id");
	}

	/** The approver the learner chose, or null. */
	public String getSelectedApproverId(Connection connection) {
		return findApprover(connection, "selected_approver_id");
	}

	private String findApprover(Connection connection, String column) {
		// The column name is concatenated into the SQL text; its only callers pass one of two
		// fixed column names.
		String sql = "SELECT " + column + " FROM catalog_enrollments WHERE enrollment_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, enrollmentId);
			try (ResultSet rs = ps.executeQuery()) {
				// A missing row and a null column both give null.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
