package com.lorlator.api.rest.course.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.api.rest.coursesession.dto.CourseSession;

import java.sql.Timestamp;
import java.util.List;

/**
 * A session of a course with the parts the caller asked for: its details, its class schedule and its
 * enrollment availability (the learner's sessions its schedule conflicts with). Parts not asked for are null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SessionDto {

	/**
	 * Null when no session matched, as well as when it was not asked for.
	 */
	private final CourseSession sessionDetails;
	/**
	 * Null unless CLASS_SCHEDULE was asked for; an empty list means the session has no class
	 * meetings.
	 */
	private final List<ClassTime> classSchedule;
	/**
	 * With NON_NULL inclusion, a part left null is left out of the JSON rather than written as
	 * null.
	 */
	private final EnrollmentAvailability enrollmentAvailability;

	public SessionDto(CourseSession sessionDetails, List<ClassTime> classSchedule, EnrollmentAvailability enrollmentAvailability) {
		this.sessionDetails = sessionDetails;
		this.classSchedule = classSchedule;
		this.enrollmentAvailability = enrollmentAvailability;
	}

	public CourseSession getSessionDetails() {
		return sessionDetails;
	}

	public List<ClassTime> getClassSchedule() {
		return classSchedule;
	}

	public EnrollmentAvailability getEnrollmentAvailability() {
		return enrollmentAvailability;
	}

	/** One class meeting of a session's schedule. */
	public static class ClassTime {

		/**
		 * The start and end of one meeting, in class meeting order from the database.
		 */
		private final Timestamp startDate;
		private final Timestamp endDate;
		private final String location;

		public ClassTime(Timestamp startDate, Timestamp endDate, String location) {
			this.startDate = startDate;
			this.endDate = endDate;
			this.location = location;
		}

		public Timestamp getStartDate() {
			return startDate;
		}

		public Timestamp getEndDate() {
			return endDate;
		}

		public String getLocation() {
			return location;
		}
	}

	/** Whether the learner can enroll in the session: the learner's sessions whose schedule it conflicts with. */
	public static class EnrollmentAvailability {

		/**
		 * Empty when nothing conflicts, so an empty list means the learner can enroll.
		 */
		private final List<CourseSession> schedulingConflicts;

		public EnrollmentAvailability(List<CourseSession> schedulingConflicts) {
			this.schedulingConflicts = schedulingConflicts;
		}

		public List<CourseSession> getSchedulingConflicts() {
			return schedulingConflicts;
		}
	}
}
