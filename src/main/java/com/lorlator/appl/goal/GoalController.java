package com.lorlator.appl.goal;

import java.util.List;

/**
 * Reads the goals of a user and the goals as an appraisal reviews them.
 *
 * @param <G> the goals
 * @param <O> the goals as reviewed
 */
public interface GoalController<G, O> {

	/** The user's goals of the scope. */
	List<G> loadGoals(String userId, GoalScope scope);

	/** The user's goals of the scope as the appraisal reviews them. */
	List<O> loadObjectives(int appraisalId, String userId, GoalScope scope);
}
