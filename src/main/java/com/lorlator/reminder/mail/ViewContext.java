package com.lorlator.reminder.mail;

/**
 * Base of the reminder mail views (PollTally, Submission): the name and title that the subclass
 * constructors set directly.
 */
public class ViewContext {

	public String name;
	public String title;
}
