package com.lorlator.appl.goal;

/**
 * A goal a user has set: its id, title and status (table goals).
 */
public class Goal {

	/**
	 * All fields are final; a null status, as fromString can give, counts as reviewed in
	 * GoalRuleHelper.
	 */
	private final String id;
	private final String title;
	private final GoalStatus status;

	public Goal(String id, String title, GoalStatus status) {
		this.id = id;
		this.title = title;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public GoalStatus getStatus() {
		return status;
	}
}
