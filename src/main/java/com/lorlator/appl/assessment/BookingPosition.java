package com.lorlator.appl.assessment;

/**
 * Owner of the assessment participant name and feature mappers (ParticipantNameFunction,
 * AssessmentFeatureFilter).
 */
public class BookingPosition {
}
