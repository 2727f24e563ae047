/*
 * Holds the data that all prerequisite checks of one evaluation share: connection, session, ids,
 * learning type and the prerequisite list. The constructor loads the user, one transcript per
 * prerequisite and a TranscriptRecord, all up front. createCheck then turns each prerequisite into
 * a concrete check built on that shared data. The static helpers decide which check class applies
 * to a given check type.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.CourseModule;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.TranscriptRecord;
import com.lorlator.dao.transcript.ApprovalDao;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data shared by the prerequisite checks of one evaluation.
 */
public class PrerequisiteContext {
	private final Connection conn;
	
	private final ContextManager session;
	
	private final String courseId;
	private final String pathId;
	private final String userId;
	
	private final Module learningType;
	
	private final List <Prerequisite> prerequisites;
	
	private final User user;
	private final List<TranscriptEntry3> transcripts;
	private final TranscriptRecord catalog;
	
	/**
	 * Holds the four check types that count as status checks. Their order matters when
	 * stop-after-first is on, because then isRequiredStatus compares against the first entry only.
	 */
	private static final CourseModule[] REQUIRED_STATUSES = {
		CourseModule.OVERALL_STATUS_IS_ENROLLED_OR_BETTER,
		CourseModule.OVERALL_STATUS_MUST_BE_COMPLETED,
		
		CourseModule.CMI_LESSON_STATUS_MUST_BE_COMPLETED,
		CourseModule.NOT_PREVIOUSLY_ENROLLED
	};
	
	public PrerequisiteContext (Connection conn, ContextManager session, String courseId, String userId, Module learningType, String pathId, final List <Prerequisite> prerequisites) {
		this.conn = conn;
		this.session = session;
		final boolean scanAll = ValidationResult.isScanAll();
		
		this.courseId = courseId;
		this.userId = userId;
		this.learningType = learningType;
		this.pathId = pathId;
		this.prerequisites = prerequisites;
		
		// The user must be loaded before loadTranscripts runs, because that method reads
		// user.getId().
		user = User.load(this.session, this.conn, this.courseId);
		transcripts = loadTranscripts();
		catalog = new TranscriptRecord(this.conn, this.session, this.courseId, this.userId, this.pathId);
		
		// With no current ViewContext, the global scan-all flag is flipped to the opposite of the
		// value read above, for example true becomes false. This changes how OrGroup, the section
		// evaluator and notifications behave later on.
		if (ViewContext.getCurrent() == null) {
			ValidationResult.setScanAll(!scanAll);
		}
	}
	
	/**
	 * The tests run in a fixed order, and the not-previously-enrolled test comes first. A pathway
	 * check needs type LEARNING_PATHWAYS_COMPLETION and learning type ROOT. Any other prerequisite
	 * becomes an UnsupportedPrerequisiteCheck, which the section evaluator treats as unsupported.
	 */
	public PrerequisiteCheck createCheck (final Prerequisite check) {
		if (isNotPreviouslyEnrolled (check.getCheckType())) {
			return new NotPreviouslyEnrolledCheck(userId, this.learningType, check, catalog, transcripts);
		}
		
		if (isOngoingStatus (check.getCheckType())) {
			return new EnrolledStatusCheck (this.userId, this.learningType, check, catalog, transcripts);
		}
		
		if (isLearningPathwayCompletion (check.getCheckType(), check.getLearningType())) {
			return new LearningPathwayCheck (this.session, this.conn, this.user, this.userId, check, this.transcripts);
		}
		
		return new UnsupportedPrerequisiteCheck (this.userId, check);
	}
	
	
	public List<Prerequisite> getPrerequisites() {
		return prerequisites;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getPathId() {
		return pathId;
	}

	public String getUserId() {
		return userId;
	}
	
	/**
	 * For each prerequisite it asks a new ApprovalDao for the user's transcripts of that learning
	 * id and keeps only the first entry. A prerequisite with no transcripts adds nothing, so the
	 * result can be shorter than the prerequisite list and its positions need not match. With
	 * stop-after-first, only the first prerequisite is queried.
	 */
	public List<TranscriptEntry3> loadTranscripts () {
		final boolean stopAfterFirst = ValidationResult.isStopAfterFirst();
		List <TranscriptEntry3> results = new ArrayList <TranscriptEntry3>();
		
		for (final Prerequisite prereq : this.prerequisites) {
			final List<TranscriptEntry3> list = new ApprovalDao(conn).findTranscripts(this.user.getId(), prereq.getLearningId());
			if (list != null && !list.isEmpty()) {
				results.add(list.get(0));
			}
			
			if (stopAfterFirst) {
				break;
			}
		}
		
		return results;
	}
	
	/**
	 * Is the supplied status one of REQUIRED_STATUSES?
	 * @param status
	 * @return
	 */
	private static boolean isRequiredStatus (final CourseModule status) {
		// With stop-after-first only OVERALL_STATUS_IS_ENROLLED_OR_BETTER is compared, so
		// OVERALL_STATUS_MUST_BE_COMPLETED then returns false.
		final boolean stopAfterFirst = ValidationResult.isStopAfterFirst();
		for (CourseModule courseModule : REQUIRED_STATUSES) {
			if (courseModule.equals(status)) {
				return true;
			}
			
			if (stopAfterFirst) {
				break;
			}
		}
		return false;
	}
	
	public static boolean isNotPreviouslyEnrolled (final CourseModule status) {
		return CourseModule.NOT_PREVIOUSLY_ENROLLED.equals(status);
	}
	
	public static boolean isOngoingStatus (final CourseModule status) {
		// Of the four listed statuses, this is true for the three other than
		// NOT_PREVIOUSLY_ENROLLED, or for the first one alone when stop-after-first is on.
		return ( (!CourseModule.NOT_PREVIOUSLY_ENROLLED.equals(status)) && isRequiredStatus(status));
	}
	
	public static boolean isLearningPathwayCompletion (final CourseModule checkType, final Module learningType) {
		return (CourseModule.LEARNING_PATHWAYS_COMPLETION.equals(checkType) &&
				Module.ROOT.equals (learningType))
		;
	}
}
