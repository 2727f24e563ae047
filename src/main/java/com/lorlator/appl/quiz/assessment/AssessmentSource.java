package com.lorlator.appl.quiz.assessment;

/**
 * The source an assessment's questions are drawn from, kept as the scope of the manage options.
 */
public class AssessmentSource {
}
