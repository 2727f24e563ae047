package com.lorlator.view.link;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.appl.type.LearningType;
import com.lorlator.config.context.ContextSettings.EnrollmentOptions;

import java.util.Map;

/**
 * What a learner drill-down page gives its competencies and modules to link them: the page's
 * URLs and launch settings and the learner's training history.
 */
public interface CompetencyUrlBuilder {

	/** The URL of the competency's page. */
	String buildUrl(String competencyId);

	/** Whether links open in a popup window. */
	boolean isForcePopup();

	/** The learner's training history, keyed by learning id. */
	Map<String, UserTrainingHistoryDescriptorData> getEnrolledInList();

	/** The catalog page of a module, in the given language (null for the default). */
	String getCatalogUrl(String learningId, String language);

	/** The script that enrolls the learner in the module and launches it. */
	String getEnrollAndLaunchOnClickEvent(String learningId, LearningType learningType);

	/** The deadline details of an enrollment, by its encrypted transcript id; serialized to JSON. */
	Object getDeadlineDetail(String encryptedTranscriptId);

	/** The knowledge center page of a module the learner is enrolled in. */
	String getKnowledgeCenterUrl(String transcriptId, String learningId, String sessionId, LearningType learningType);

	/** The learner's enrollment status in the module, null when not enrolled. */
	CourseStatus getEnrollmentStatus(String learningId);

	/**
	 * The enrollment options of the context settings the page runs under.
	 */
	EnrollmentOptions getEnrollmentOptions();

	/** Whether the page shows modules without launching them. */
	boolean isLaunchDisabled();
}
