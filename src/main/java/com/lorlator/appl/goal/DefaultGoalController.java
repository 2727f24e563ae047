package com.lorlator.appl.goal;

import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.goal.GoalDAO;
import com.lorlator.dao.user.UserDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the goals through the goal DAO; the goals an appraisal reviews are those its rules take,
 * or all of them where the controller is told to include completed goals.
 */
public class DefaultGoalController implements GoalController<Goal, GoalObjective> {

	private final GoalDAO goalDAO;
	private final ContextManager context;
	private final Connection connection;
	private final UserDAO userDAO;
	private final GoalRuleHelper ruleHelper;
	private final boolean includeCompleted;

	public DefaultGoalController(GoalDAO goalDAO, ContextManager context, Connection connection, UserDAO userDAO,
			GoalRuleHelper ruleHelper, boolean includeCompleted) {
		this.goalDAO = goalDAO;
		this.context = context;
		this.connection = connection;
		this.userDAO = userDAO;
		this.ruleHelper = ruleHelper;
		this.includeCompleted = includeCompleted;
	}

	@Override
	public List<Goal> loadGoals(String userId, GoalScope scope) {
		// Goals come back exactly as the DAO gives them, with no review rule applied.
		return goalDAO.findGoals(userId, scope);
	}

	@Override
	public List<GoalObjective> loadObjectives(int appraisalId, String userId, GoalScope scope) {
		// A new list in the DAO's order, so changing it leaves the DAO's own list alone.
		List<GoalObjective> reviewed = new ArrayList<>();
		for (GoalObjective objective : goalDAO.findObjectives(appraisalId, userId, scope)) {
			// With includeCompleted the helper is not asked, and every objective is kept,
			// completed or not.
			if (includeCompleted || ruleHelper.isReviewed(objective.getGoal())) {
				reviewed.add(objective);
			}
		}
		return reviewed;
	}
}
