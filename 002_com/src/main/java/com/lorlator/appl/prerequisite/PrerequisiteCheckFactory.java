/*
 * Builds the concrete prerequisite check for each prerequisite of one learner and course. The
 * constructor loads the user, then a transcript list covering all prerequisites, then a catalog
 * DAO, and createCheck passes these shared objects to the checks it creates. Check types are
 * chosen by the static classifier methods in a fixed order, and any prerequisite they do not match
 * becomes an unsupported check.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.course.PrerequisiteCheckType;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.course.TranscriptDao2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/*
 * Factory for creating prerequisite check instances
 */
public class PrerequisiteCheckFactory  
{
	private final Connection connection;
	private final ContextManager session;
	private final String courseId;
	private final String sessionId;
	private final String learnerId;
	private final CatalogDao catalogDao;
	private final List<Prerequisite> prerequisites;
	private final User user;
	private final NavItem pathwayType;
	private final List<TranscriptEntry3> transcripts;

	/**
	 * Includes NOT_PREVIOUSLY_ENROLLED, but isMandatoryStatus excludes it, so only the other three
	 * types count as mandatory status checks.
	 */
	private static final PrerequisiteCheckType[] ENROLLED_STATUSES = { 
		PrerequisiteCheckType.OVERALL_STATUS_IS_ENROLLED_OR_BETTER, 
		PrerequisiteCheckType.OVERALL_STATUS_MUST_BE_COMPLETED,
		PrerequisiteCheckType.CMI_LESSON_STATUS_MUST_BE_COMPLETED,
		PrerequisiteCheckType.NOT_PREVIOUSLY_ENROLLED };

	public PrerequisiteCheckFactory(Connection connection, ContextManager session,String courseId, String learnerId, NavItem pathwayType, String sessionId, List<Prerequisite> prerequisites)
	{
		this.connection = connection;
		this.session = session;
		this.courseId = courseId;
		this.learnerId = learnerId;
		this.pathwayType = pathwayType;
		this.sessionId = sessionId;
		this.prerequisites = prerequisites;
		// The user must be loaded before loadTranscripts, which reads its user id, and
		// prerequisites must already be assigned because loadTranscripts iterates over them.
		user = User.load(session, connection, courseId);
		transcripts = loadTranscripts();
		catalogDao = new CatalogDao(this.connection, this.session, courseId, learnerId, sessionId);
	}

	public PrerequisiteCheck createCheck(Prerequisite prerequisite) {
		PrerequisiteCheck prerequisiteCheck = null;
		// Not-previously-enrolled is tested first so it gets its own check class. The pathway test
		// receives the prerequisite's learning type, not this factory's pathwayType, so it matches
		// only when that learning type is HOME.
		if (isNotPreviouslyEnrolled(prerequisite.getCheckType())) {
			prerequisiteCheck = new NotPreviouslyEnrolledCheck(learnerId, pathwayType, prerequisite, catalogDao, transcripts);
		} else if (isMandatoryStatus(prerequisite.getCheckType())) {
			prerequisiteCheck = new StatusPrerequisiteCheck(learnerId, pathwayType, prerequisite, catalogDao, transcripts);
		} else if (isPathwayCompletion(prerequisite.getCheckType(), prerequisite.getLearningType())) {
			prerequisiteCheck = new PathwayPrerequisiteCheck(session, connection, user, learnerId, prerequisite, transcripts);
		} else {
			// PrerequisiteValidator stops building a section when it meets this class.
			prerequisiteCheck = new UnsupportedPrerequisiteCheck(learnerId,	prerequisite);
		}
		return prerequisiteCheck;
	}
	
	public List<Prerequisite> getPrerequisites() {
		return prerequisites;
	}
	
	public String getCourseId() {
		return courseId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLearnerId() {
		return learnerId;
	}

	/**
	 * Queries the transcripts once per prerequisite and keeps only the first entry found.
	 * Prerequisites with no entries add nothing, so the list can be shorter than the prerequisite
	 * list, and calling this again runs the queries again.
	 */
	public List<TranscriptEntry3> loadTranscripts() {
		List<TranscriptEntry3> transcripts = new ArrayList<TranscriptEntry3>();
		for (Prerequisite prerequisite : prerequisites) {
			List<TranscriptEntry3> entries = new TranscriptDao2(connection).findTranscripts(user.getUserId(), prerequisite.getLearningId());
			if (entries != null && !entries.isEmpty()) {
				transcripts.add(entries.get(0)); // retrieves the first entry from the list
			}
		}
		return transcripts;
	}

	/**
	 * A linear scan of ENROLLED_STATUSES; a null type matches nothing and returns false.
	 */
	private static boolean isEnrolledStatus(PrerequisiteCheckType prerequisiteCheckType) {
		for (PrerequisiteCheckType type : ENROLLED_STATUSES) {
			if (type.equals(prerequisiteCheckType)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isNotPreviouslyEnrolled(PrerequisiteCheckType prerequisiteCheckType) {
		return PrerequisiteCheckType.NOT_PREVIOUSLY_ENROLLED.equals(prerequisiteCheckType);
	}

	public static boolean isMandatoryStatus(PrerequisiteCheckType prerequisiteCheckType) {
		return !PrerequisiteCheckType.NOT_PREVIOUSLY_ENROLLED.equals(prerequisiteCheckType) && isEnrolledStatus(prerequisiteCheckType);
	}

	public static boolean isPathwayCompletion(PrerequisiteCheckType prerequisiteCheckType, NavItem pathwayType) {
		return PrerequisiteCheckType.LEARNING_PATHWAYS_COMPLETION.equals(prerequisiteCheckType) && NavItem.HOME.equals(pathwayType);
	}

}
