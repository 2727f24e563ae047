package com.lorlator.api.rest.competency.service;

import com.lorlator.api.rest.competency.dto.CompetencyDetails;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.CompetencyStatus;
import com.lorlator.dao.competency.Learning;
import com.lorlator.model.competency.LearningPlanRecord;
import com.lorlator.selection.AttributeValue;
import com.lorlator.selection.LearningPlanData;
import com.lorlator.transaction.TransactionContext;

/**
 * The competencies of the REST API: how a competency is shown to a learner and whether the learner has reached it.
 */
public final class CompetenciesService {

	private CompetenciesService() {
	}

	/** Whether the learner has reached the competency: it is complete (also where it is at risk of running out). */
	public static boolean isAchieved(CompetencyDrillDownData data) {
		// A null record counts as not achieved. COMPLETION_AT_RISK counts as achieved because the
		// competency is still complete.
		return data != null && (data.getCompetencyStatus() == CompetencyStatus.COMPLETED
				|| data.getCompetencyStatus() == CompetencyStatus.COMPLETION_AT_RISK);
	}

	/**
	 * The competency as a job profile requires it: its texts, the learner's status and held proficiency, the course of
	 * the profile that teaches it (where asked for) and whether the profile requires it.
	 */
	public static CompetencyDetails buildCompetencyDetails(TransactionContext context, LearningPlanRecord competency, Learning learning,
			AttributeValue held, CompetencyStatus status, boolean withCourses) {
		// A null competency record leaves the title and description unset, so NON_NULL drops them.
		LearningPlanData data = competency != null ? competency.getData() : null;
		// learning must not be null, since its id is read before any check. A null status shows
		// the NOT_COMPLETE label.
		CompetencyDetails.Competency.CompetencyBuilder builder = CompetencyDetails.Competency.builder()
				.competencyId(learning.getId())
				.status(context.getBundle().getString((status != null ? status : CompetencyStatus.NOT_COMPLETE).getLabelKey()));
		if (data != null) {
			builder.title(data.getTitle()).description(data.getDescription());
		}
		// The score is set only where both the held value and its record exist; otherwise
		// achievedScore stays null and is left out.
		if (held != null && held.getRecord() != null) {
			builder.achievedScore(held.getRecord().getScore());
		}
		// The related job profile is always set, with mandatory taken from learning; requiredScore
		// is never set here.
		CompetencyDetails.CompetencyDetailsBuilder details = CompetencyDetails.builder()
				.competency(builder.build())
				.relatedJobProfile(CompetencyDetails.RelatedJobProfile.builder()
						.jobProfileCompetency(CompetencyDetails.JobProfileCompetency.builder()
								.mandatory(learning.isMandatory())
								.build())
						.build());
		// Courses stay null, and out of the JSON, unless they are asked for and the learning names
		// a course; then the list holds that one course.
		if (withCourses && learning.courseNumber != null) {
			details.courses(java.util.Collections.singletonList(CompetencyDetails.Course.builder()
					.courseId(learning.courseNumber)
					.required(learning.required)
					.build()));
		}
		return details.build();
	}
}
