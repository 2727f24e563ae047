package com.lorlator.appl.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Owner of the reminder filters: collects the recipient groups they hand in.
 */
public class StringUtil {

	private final List<RecipientGroup> recipientGroups = new ArrayList<>();

	/**
	 * Adds the group, marking whether its reminder has been sent.
	 */
	public void addRecipientGroup(RecipientGroup group, boolean sent) {
		// Sets the flag on the group itself; a group added twice is listed twice, with the last
		// flag.
		group.sent = sent;
		this.recipientGroups.add(group);
	}
}
