package com.lorlator.appl.course.delivery;

/**
 * How a contact list is shown: as the course's instructors or as the members of the learner's
 * learning group, each under its heading.
 */
public enum ContactViewType {
	VIEW_INSTRUCTORS("contactMyInstructors"),
	VIEW_LEARNING_GROUP_USERS("contactMyLearningGroup");

	private final String titleKey;

	ContactViewType(final String titleKey) {
		this.titleKey = titleKey;
	}

	/** Shows the contact list in answer to its request. */
	public void render(final ContactListPage page) {
		// The heading key is contactMyInstructors or contactMyLearningGroup; renaming it changes
		// which bundle text titles the list.
		page.show(titleKey);
	}
}
