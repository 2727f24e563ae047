package com.lorlator.appl.goal;

import java.sql.Connection;

/**
 * The rules of the goals: which goals an appraisal reviews.
 */
public class GoalRuleHelper {

	private final Connection connection;

	public GoalRuleHelper(Connection connection) {
		this.connection = connection;
	}

	/** Whether the appraisal reviews the goal: only a goal that is not completed yet. */
	public boolean isReviewed(Goal goal) {
		// A null status passes too; only COMPLETED is left out. The goal must not be null.
		return goal.getStatus() != GoalStatus.COMPLETED;
	}
}
