package com.lorlator.appl;

/**
 * The assessment part of the application: where its assessments are read from.
 */
public class AssessmentModule {

	private final AssessmentProvider assessmentProvider;

	public AssessmentModule(AssessmentProvider assessmentProvider) {
		// Kept as given; a null provider is not replaced with a default.
		this.assessmentProvider = assessmentProvider;
	}

	public AssessmentProvider getAssessmentProvider() {
		return assessmentProvider;
	}
}
