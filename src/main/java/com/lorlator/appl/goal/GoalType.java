package com.lorlator.appl.goal;

/**
 * The kinds of goal.
 */
public enum GoalType {
	/**
	 * Only names identify each kind; no stored code or label is defined.
	 */
	PERSONAL_GOAL,
	DEVELOPMENT_GOAL,
	ORG_GOAL
}
