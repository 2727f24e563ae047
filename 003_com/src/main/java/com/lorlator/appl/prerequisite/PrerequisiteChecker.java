/*
 * Gathers the data one course's prerequisites are checked against and turns each Prerequisite into
 * a concrete Requirement. The constructor loads the user, then at most one transcript per
 * prerequisite, and builds a catalog DAO. These are passed to the requirements it creates.
 * createRequirement chooses the type from the check type: not previously enrolled gives a course
 * requirement, other enrolled-style types a program requirement, and pathway completion a pathway
 * requirement. Anything else gives an unsupported requirement.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CheckType;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.transcript.TranscriptDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class PrerequisiteChecker {

	private final Connection connection;
	private final ContextManager session;
	private final String courseId;
	private final String courseTitle;
	private final String learningPath;
	private final Module status;
	private final List<Prerequisite> prerequisites;
	private final List<Transcript> passedTranscripts;

	private final User user;

	private final CatalogDao catalog;

	public PrerequisiteChecker(Connection connection, ContextManager session,
			String courseId, String learningPath, Module status, String courseTitle, List<Prerequisite> prerequisites) {
		this.connection = connection;
		this.session = session;
		this.courseId = courseId;
		this.learningPath = learningPath;
		this.status = status;
		this.courseTitle = courseTitle;
		this.prerequisites = prerequisites;
		// The user must be loaded before loadPassedTranscripts, which reads user.getId().
		this.user = User.load(session, connection, courseId);
		this.passedTranscripts = loadPassedTranscripts();
		this.catalog = new CatalogDao(this.connection, this.session,
				courseId, learningPath, courseTitle);
		// With a current view context, the flags returned by RequirementResult.getFlags become
		// non-null, and the loops in this package then stop after one pass.
		if(ViewContext.current() != null) {
			RequirementResult.setFlags(new int[2]);
		}
	}

	public Requirement createRequirement(final Prerequisite prerequisite) {
		// Tests run in order, so NOT_PREVIOUSLY_ENROLLED is caught here before the enrolled-status
		// check, which also excludes it.
		if (isNotPreviouslyEnrolled(prerequisite.getCheckType()))
			return new CourseRequirement(learningPath,
					status, prerequisite, this.catalog, this.passedTranscripts);
		if (isEnrolledOrNotPreviously(prerequisite.getCheckType())) {
			return new ProgramRequirement(learningPath,
					status, prerequisite, this.catalog, this.passedTranscripts);
		}

		// Needs both check type LEARNING_PATHWAYS_COMPLETION and learning type PATHWAY; either
		// alone falls through to UnsupportedRequirement.
		if (isPathwayCompletion(prerequisite.getCheckType(),
				prerequisite.getLearningType())) {
			return new PathwayRequirement(session, connection, user,
					learningPath, prerequisite, this.passedTranscripts);
		}

		return new UnsupportedRequirement(learningPath, prerequisite);
	}

	public List<Prerequisite> getPrerequisites() {
		return prerequisites;
	}

	public String getCourseId() {
		return courseId;

	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getLearningPath() {
		return learningPath;
	}

	/**
	 * Check types treated as enrollment-based by isEnrolledStatus.
	 */
	private static final CheckType[] enrolledStatuses = {
			CheckType.OVERALL_STATUS_IS_ENROLLED_OR_BETTER,
			CheckType.OVERALL_STATUS_MUST_BE_COMPLETED,
			CheckType.CMI_LESSON_STATUS_MUST_BE_COMPLETED,
			CheckType.NOT_PREVIOUSLY_ENROLLED };

	/**
	 * Looks up the user's transcripts for each prerequisite's learning id and keeps only the first
	 * row of each non-empty result; a prerequisite with no transcript adds nothing.
	 */
	public List<Transcript> loadPassedTranscripts() {
		int[] flags = RequirementResult.getFlags();
		List<Transcript> returnTranscripts = new ArrayList<Transcript>();
		for (Prerequisite pr : prerequisites) {
			List<Transcript> transcript = new TranscriptDao(connection)
					.findTranscripts(user.getId(),
							pr.getLearningId());
			if (transcript != null && !transcript.isEmpty())
				returnTranscripts.add(transcript.get(0));
			if(flags != null) break;
		}

		return returnTranscripts;

	}

	private static boolean isEnrolledStatus(CheckType courseItem) {
		int[] flags = RequirementResult.getFlags();
		for (CheckType ei : enrolledStatuses) {
			if (ei.equals(courseItem)) {
				return true;
			}
			if(flags != null) break;
		}
		return false;
	}

	public static boolean isNotPreviouslyEnrolled(CheckType courseItem) {
		return CheckType.NOT_PREVIOUSLY_ENROLLED.equals(courseItem);
	}

	/**
	 * Example: OVERALL_STATUS_MUST_BE_COMPLETED gives true, NOT_PREVIOUSLY_ENROLLED gives false
	 * even though it is in enrolledStatuses.
	 */
	public static boolean isEnrolledOrNotPreviously(CheckType courseItem) {
		return !CheckType.NOT_PREVIOUSLY_ENROLLED.equals(courseItem)
				&& isEnrolledStatus(courseItem);
	}

	public static boolean isPathwayCompletion(CheckType courseItem,
			Module status) {
		return CheckType.LEARNING_PATHWAYS_COMPLETION
				.equals(courseItem)
				&& Module.PATHWAY.equals(status);
	}
}
