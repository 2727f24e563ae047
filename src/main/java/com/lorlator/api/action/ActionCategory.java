package com.lorlator.api.action;

/**
 * The group of actions an endpoint belongs to.
 */
public enum ActionCategory {

	CAREER_DEVELOPMENT_ACTIONS,
	EXAM_ACTIONS,
	LEARNING_MODULE_ACTIONS,
	LEARNING_RECORD_AND_ENROLLMENT_ACTIONS,
	USER_ACTIONS
}
