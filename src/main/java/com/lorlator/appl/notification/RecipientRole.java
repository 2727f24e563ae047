package com.lorlator.appl.notification;

/**
 * The kinds of recipient a notification can go to; WorkflowSettings.isAllowedType tells which of
 * them a notice allows, and RecipientResolver collects the recipients of each allowed kind.
 */
public enum RecipientRole {
	APPROVER,
	PARTICIPANT,
	DIRECT_APPRAISER,
	HR_MANAGER,
	COURSE_INSTRUCTORS,
	SYSTEM_APPROVER,
	SYSTEM_ADMINISTRATOR,
	APPRAISER,
	SUPER_APPRAISER,
	ORG_APPROVER,
	SPECIFIC_USER,
	EXTERNAL_EMAILS
}
