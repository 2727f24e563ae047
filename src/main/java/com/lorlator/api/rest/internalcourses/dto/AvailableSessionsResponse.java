/*
 * Three nested types make up the response: a list of AvailableSession, each pairing a SessionInfo
 * (details and class schedule) with the sessions it conflicts with. Each type has a hand-written
 * builder whose build passes the values to a package-private constructor, so outside code gets
 * instances only through builders. NON_NULL on each level drops null fields from the JSON, so an
 * unset list or schedule is left out instead of written as null.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.lorlator.api.rest.course.dto.SessionDto.ClassTime;
import com.lorlator.api.rest.coursesession.dto.CourseSession;

import java.util.List;

/**
 * The sessions a training record can be moved to, each with the learner's sessions its schedule
 * conflicts with.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvailableSessionsResponse {

	private final List<AvailableSession> data;

	/**
	 * Package-private: outside code gets instances through builder().
	 */
	AvailableSessionsResponse(List<AvailableSession> data) {
		this.data = data;
	}

	public static AvailableSessionsResponseBuilder builder() {
		return new AvailableSessionsResponseBuilder();
	}

	public List<AvailableSession> getData() {
		return data;
	}

	public static class AvailableSessionsResponseBuilder {

		private List<AvailableSession> data;

		/**
		 * The builder holds the list reference it is given.
		 */
		public AvailableSessionsResponseBuilder data(List<AvailableSession> data) {
			this.data = data;
			return this;
		}

		public AvailableSessionsResponse build() {
			return new AvailableSessionsResponse(data);
		}
	}

	/** A session to move to, and the learner's sessions it conflicts with (null where not checked). */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class AvailableSession {

		private final SessionInfo session;
		/**
		 * NON_NULL leaves a null list out of the JSON, while an empty list is still written as [].
		 */
		private final List<CourseSession> schedulingConflicts;

		AvailableSession(SessionInfo session, List<CourseSession> schedulingConflicts) {
			this.session = session;
			this.schedulingConflicts = schedulingConflicts;
		}

		public static AvailableSessionBuilder builder() {
			return new AvailableSessionBuilder();
		}

		public SessionInfo getSession() {
			return session;
		}

		public List<CourseSession> getSchedulingConflicts() {
			return schedulingConflicts;
		}
	}

	public static class AvailableSessionBuilder {

		private SessionInfo session;
		private List<CourseSession> schedulingConflicts;

		public AvailableSessionBuilder session(SessionInfo session) {
			this.session = session;
			return this;
		}

		public AvailableSessionBuilder schedulingConflicts(List<CourseSession> schedulingConflicts) {
			this.schedulingConflicts = schedulingConflicts;
			return this;
		}

		/**
		 * Fields never set stay null and are then left out of the JSON.
		 */
		public AvailableSession build() {
			return new AvailableSession(session, schedulingConflicts);
		}
	}

	/** A session's details and class schedule. */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class SessionInfo {

		private final CourseSession sessionDetails;
		/**
		 * Class times of the session; when null the field is left out of the JSON.
		 */
		private final List<ClassTime> classSchedule;

		SessionInfo(CourseSession sessionDetails, List<ClassTime> classSchedule) {
			this.sessionDetails = sessionDetails;
			this.classSchedule = classSchedule;
		}

		public static SessionInfoBuilder builder() {
			return new SessionInfoBuilder();
		}

		public CourseSession getSessionDetails() {
			return sessionDetails;
		}

		public List<ClassTime> getClassSchedule() {
			return classSchedule;
		}
	}

	public static class SessionInfoBuilder {

		private CourseSession sessionDetails;
		private List<ClassTime> classSchedule;

		public SessionInfoBuilder sessionDetails(CourseSession sessionDetails) {
			this.sessionDetails = sessionDetails;
			return this;
		}

		public SessionInfoBuilder classSchedule(List<ClassTime> classSchedule) {
			this.classSchedule = classSchedule;
			return this;
		}

		public SessionInfo build() {
			return new SessionInfo(sessionDetails, classSchedule);
		}
	}
}
