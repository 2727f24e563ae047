/*
 * Enrolls a user in a course offering for a term. Every enroll overload ends in the five-argument
 * form, and the shorter ones load the existing record through loadEnrollmentRecord to pass to it.
 * That form looks up the transcript for the course code, builds a second record from it with
 * createEnrollmentRecord and hands both to a CourseEnrollmentProcessor. The locked flag and the
 * timestamp are mutable and must be set before enroll or loadEnrollmentRecord is called to have
 * any effect.
 */
package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.Timestamp;

public class CourseEnrollment3 {
	public final User user;
	public final String courseCode;
	public final String offeringCode;
	public final String term;
	/**
	 * Passed into records built by loadEnrollmentRecord; it stays null unless setTimestamp runs
	 * first.
	 */
	private Timestamp timestamp;

	public boolean isLocked() {
		return this.locked;
	}

	public void setLocked(boolean flag) {
		this.locked = flag;
	}

	private boolean locked = false;

	public CourseEnrollment3(User user3, String s, String s1, String s2) {
		courseCode = s;
		offeringCode = s1;
		term = s2;
		user = user3;
	}

	/**
	 * Builds a fresh record from the transcript instead of loading one. The course code fills both
	 * the course code and the root course code, the owner name comes from the transcript and the
	 * domain from the user.
	 */
	public final CourseEnrollment createEnrollmentRecord(ContextManager appContext, Transcript transcript) {
		CourseEnrollment courseenrollment = new CourseEnrollment(transcript, appContext.getConfiguration(),
				user.getUserId());
		courseenrollment.setCourseCode(courseCode);
		courseenrollment.setRootCourseCode(courseCode);
		courseenrollment.setOwnerName(transcript.getOwnerName());
		courseenrollment.setDomainId(user.getDomain().getId());
		return courseenrollment;
	}

	/**
	 * Throws CourseStateException when no module is found for offeringCode; otherwise loads the
	 * enrollment for that offering and the user's learning object for the term.
	 */
	public final CourseEnrollment loadEnrollmentRecord(ContextManager appContext, Connection connection)
			throws CourseStateException {
		Optional optional = Module.find(connection, offeringCode);
		if (optional.isPresent()) {
			Enrollment enrollment = appContext.getEnrollmentManager().load(connection, offeringCode);
			LearningObject learningobject = enrollment.getLearningObject(user, term, connection);
			return new CourseEnrollment(user, enrollment, term, learningobject, appContext.getConfiguration(),
					user.getUserId(), timestamp);
		}
		throw new CourseStateException();
	}

	public final EnrollmentStatus enroll(String s, ContextManager appContext, Connection connection)
			throws CourseStateException {
		return enroll(s, appContext, connection, false);
	}

	/**
	 * A true flag marks the enrollment as automatic; the existing record is loaded here before the
	 * main form runs.
	 */
	public final EnrollmentStatus enroll(String s, ContextManager appContext, Connection connection,
			boolean flag) throws CourseStateException {
		return enroll(s, appContext, connection, flag, loadEnrollmentRecord(appContext, connection));
	}

	/**
	 * The passed record receives the comment and the assignment type. The record built from the
	 * transcript receives the same assignment type and is the one given to enrollInProgram.
	 */
	public final EnrollmentStatus enroll(String s, ContextManager appContext, Connection connection,
			boolean flag, CourseEnrollment courseenrollment) throws CourseStateException {
		// A missing transcript for the course code ends in CourseStateException rather than a
		// status.
		Optional optional = (new TranscriptDao(connection)).findByCourseCode(courseCode);
		if (optional.isPresent()) {
			Course3 course3 = appContext.getCourse();
			// a locked record is enrolled even when the user is already enrolled
			if (isLocked() || !course3.isEnrolled(connection, offeringCode, courseCode)) {
				CourseEnrollment courseenrollment1 = createEnrollmentRecord(appContext,
						(Transcript) optional.get());
				if (!Validate.isBlank(s)) {
					courseenrollment.setComment(s);
				}
				if (CourseStatus.ADMINISTRATIVE_ENTRY == ((Transcript) optional.get()).getStatus()) {
					courseenrollment1.setAssignmentType(AssignmentType.ADMINISTRATOR_SETUP);
					courseenrollment.setAssignmentType(AssignmentType.ADMINISTRATOR_SETUP);
				}
				// Checked after the administrative-entry case, so an automatic enrollment ends
				// with AUTO_ENROLL even for an administrative transcript.
				if (flag) {
					courseenrollment1.setAssignmentType(AssignmentType.AUTO_ENROLL);
					courseenrollment.setAssignmentType(AssignmentType.AUTO_ENROLL);
				}
				CourseEnrollmentProcessor courseenrollmentprocessor = new CourseEnrollmentProcessor(course3,
						courseenrollment, courseenrollment.loadData(connection));
				EnrollmentStatus enrollmentstatus = courseenrollmentprocessor
						.enrollInProgram(appContext, connection, courseenrollment1);
				// The user and the shared user cache are refreshed only after the processor has
				// run, so they reflect the state left by enrollInProgram.
				user.refresh(appContext, connection);
				appContext.getUserCache().update(connection, user.getUserId());
				return enrollmentstatus;
			} else {
				// Nothing is enrolled on this path: a message is queued and ALREADY_ENROLLED is
				// returned instead of an exception.
				appContext.getMessages().add(17);
				return EnrollmentStatus.ALREADY_ENROLLED;
			}
		} else {
			throw new CourseStateException();
		}
	}

	/**
	 * Shortest entry point: no comment and no automatic flag.
	 */
	public EnrollmentStatus enroll(ContextManager appContext, Connection connection) throws CourseStateException {
		return enroll(null, appContext, connection);
	}

	public void setTimestamp(Timestamp timestamp1) {
		timestamp = timestamp1;
	}
}
