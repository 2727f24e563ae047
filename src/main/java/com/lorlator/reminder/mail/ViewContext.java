package com.lorlator.reminder.mail;

/**
 * Base of the reminder mail views (PollTally, Submission, s.compare.Comparison): the name, title and
 * subtitle that the subclass constructors set directly.
 */
public class ViewContext {

	/**
	 * Public, mutable fields with no accessors. Each is null until a subclass constructor sets it.
	 */
	public String name;
	public String title;
	public String subtitle;
}
