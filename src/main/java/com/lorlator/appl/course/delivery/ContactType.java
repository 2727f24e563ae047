package com.lorlator.appl.course.delivery;

/**
 * The parts of a course's learning space, among them the lists of people a learner can contact:
 * the course's instructors and the other members of the learner's learning group.
 */
public enum ContactType {
	OVERVIEW,
	CONTACT_MY_INSTRUCTORS,
	CONTACT_MY_LEARNING_GROUP,
	FILE_SHARE_AREA,
	PEER_COMMENTS,
	NEWS,
	RECORDS_TRANSCRIPTS,
	ASSESSMENT_WORKFLOW,
	CERTIFICATION
}
